/*
 * One print-table row held as three parallel arrays with one entry per column for text, width and
 * alignment. Nothing here checks that their lengths match, and all three start null.
 */
package cn.calsaza.hnbusiness.function.bean;

/**
 * 打印表格的一行
 */
public class TableItem {
    private String[] text;
    private int[] width;
    private int[] align;

    /** 获取各列文字 */
    public String[] getText() {
        return text;
    }

    /** 设置各列文字 */
    public void setText(String[] text) {
        this.text = text;
    }

    /** 获取各列宽度 */
    public int[] getWidth() {
        return width;
    }

    /** 设置各列宽度 */
    public void setWidth(int[] width) {
        this.width = width;
    }

    /** 获取各列对齐方式 */
    public int[] getAlign() {
        return align;
    }

    /** 设置各列对齐方式 */
    public void setAlign(int[] align) {
        this.align = align;
    }
}
