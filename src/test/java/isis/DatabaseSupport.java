/*
 * Gives the tests a local MariaDB database. schema() runs the bundled SQL script at most once per
 * JVM, and exec() runs one parameterized statement against banque_alimentaire after calling
 * schema(). The static applied flag is shared state guarded by the synchronized schema(), so
 * concurrent first calls apply the script only once.
 */
package isis;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

/** Applies the shipped schema to the local MariaDB and writes test rows with parameters. */
public final class DatabaseSupport {

    /**
     * No database name in this URL, so the script runs without one selected; exec appends the
     * database name itself.
     */
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    private static boolean applied = false;

    private DatabaseSupport() {
    }

    public static synchronized void schema() throws Exception {
        // applied is only set after the whole script succeeds, so a failed run leaves it false and
        // the next call retries.
        if (applied) return;
        try (InputStream in = DatabaseSupport.class.getResourceAsStream("/isis/sql/banque_alimentaire.sql");
             Connection con = DriverManager.getConnection(SERVER, "root", "");
             Statement st = con.createStatement()) {
            // In multiline mode ^ and $ match per line, so whole -- comment lines are removed
            // before splitting on semicolons.
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String sql : script.split(";")) {
                // Blank pieces, such as the text after the final semicolon, are skipped.
                if (!sql.isBlank()) st.execute(sql);
            }
        }
        applied = true;
    }

    /** Runs one statement with its values as parameters. */
    public static void exec(String sql, Object... values) throws Exception {
        schema();
        try (Connection con = DriverManager.getConnection(SERVER + "banque_alimentaire", "root", "");
             PreparedStatement ps = con.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1, so values[0] binds to the first ?.
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            ps.execute();
        }
    }
}
