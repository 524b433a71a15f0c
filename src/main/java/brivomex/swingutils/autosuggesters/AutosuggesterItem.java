package brivomex.swingutils.autosuggesters;

/**
 * One suggestion: the row id, the text put in the field when it is picked, the label shown in the
 * suggestion list and the object it stands for (a Client, Product, Tax...).
 */
public class AutosuggesterItem {

    private int id;
    private String text;
    /**
     * May be null. The renderer then shows text.
     */
    private String html;
    private Object obj;
    /**
     * True when the label is HTML markup to be rendered (the data builders highlight the typed
     * text in bold); false shows the label as it is.
     */
    private boolean htmlLabel;

    /**
     * An item made by code to be selected in a field; its label is plain text.
     */
    public AutosuggesterItem(int id, String text, String html, Object obj) {
        // htmlLabel is false, so markup in html is shown literally.
        this(id, text, html, obj, false);
    }

    public AutosuggesterItem(int id, String text, String html, Object obj, boolean htmlLabel) {
        this.id = id;
        this.text = text;
        this.html = html;
        this.obj = obj;
        this.htmlLabel = htmlLabel;
    }

    public int getId() {
        return id;
    }

    public Object getObj() {
        return obj;
    }

    /**
     * Package-private: only the field and its renderer read these.
     */
    String getText() {
        return text;
    }

    String getHtml() {
        return html;
    }

    boolean isHtmlLabel() {
        return htmlLabel;
    }
}
