/*
 * Holds one public final string constant that any class can read.
 */
package isis.common;

public class CConstants {


    public static final String KG = "u18n8msb92egmlfl";

}
