package isis.tools.structuredefs;

import isis.common.MessageFormatE;

import java.io.Serializable;

/**
 * Parameters of a link button for editing a field.
 */
public class LinkParams implements Serializable
{
    /**
     * Serialization also writes titleExp and onClickExp, so their type must be serializable
     * whenever they are set.
     */
    private String image;
    private String title;
    private String onClick;
    private String right;
    private MessageFormatE titleExp;
    private MessageFormatE onClickExp;


    /**
     * create empty link parameters
     */
    public LinkParams() {
    }

    /**
     * create loaded link parameters
     * @param image
     * @param title
     * @param onClick
     * @param right
     */
    public LinkParams(String image,
                      String title,
                      String onClick,
                      String right) {

        // Only the plain strings are set here. titleExp and onClickExp stay null until their
        // setters are called.
        this.image=image;
        this.title=title;
        this.onClick=onClick;
        this.right=right;

    }

    /**
     * get the image for a link
     * @return path of the image
     */
    public String getImage() { return image; }
    /**
     * define the image for a link
     * @param image path of the image
     */
    public void setImage(String image) { this.image = image; }
    /**
     * get the title for a link
     * @return The title
     */
    public String getTitle() { return title; }
    /**
     * define the title for a link
     * @param title The title
     */
    public void setTitle(String title) { this.title = title; }
    /**
     * get the action run when the link is clicked
     * @return the onClick action
     */
    public String getOnClick() { return onClick; }
    /**
     * define the action run when the link is clicked
     * @param onClick the onClick action
     */
    public void setOnClick(String onClick) { this.onClick = onClick; }
    /**
     * get the right of the link
     * @return expression
     */
    public String getRight() { return right; }
    /**
     * modify the right of the link
     * @param right expression
     */
    public void setRight(String right) { this.right = right; }

    /**
     * @return expression of the link
     */
    public MessageFormatE getOnClickExp() { return onClickExp; }
    /**
     * @param onClickExp expression of the links
     */
    public void setOnClickExp(String onClickExp) {
      // A null or whitespace-only expression clears onClickExp, so callers of getOnClickExp must
      // handle null.
      if ((onClickExp==null)||(onClickExp.trim().equals("")))
        this.onClickExp=null;
      else this.onClickExp = new MessageFormatE(onClickExp);
    }
    /**
     * @return expression of the title of the link
     */
    public MessageFormatE getTitleExp() { return titleExp; }
    /**
     * @param titleExp of the title of the link
     */
    public void setTitleExp(String titleExp) {
      // Same rule as setOnClickExp: a null or blank title expression leaves titleExp null.
      if ((titleExp==null)||(titleExp.trim().equals("")))
        this.titleExp=null;
      else this.titleExp = new MessageFormatE(titleExp);
    }
}
