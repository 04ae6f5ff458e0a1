/*
 * Holds an ID-card scan result as eight fields, each wrapped in an ItemBean carrying one string
 * value. The field names match the keys that IDCameraActivity.createResult writes into its JSON
 * map.
 */
package com.fenvatia.android.idcard;

public class IDScanResult {

    /**
     * Every field and value is null until its setter is called.
     */
    private ItemBean Name;
    private ItemBean Sex;
    private ItemBean Folk;
    private ItemBean Birt;
    private ItemBean Addr;
    private ItemBean Num;
    private ItemBean Issue;
    private ItemBean Valid;

    public ItemBean getName() {
        return Name;
    }

    public void setName(ItemBean Name) {
        this.Name = Name;
    }

    public ItemBean getSex() {
        return Sex;
    }

    public void setSex(ItemBean Sex) {
        this.Sex = Sex;
    }

    public ItemBean getFolk() {
        return Folk;
    }

    public void setFolk(ItemBean Folk) {
        this.Folk = Folk;
    }

    public ItemBean getBirt() {
        return Birt;
    }

    public void setBirt(ItemBean Birt) {
        this.Birt = Birt;
    }

    public ItemBean getAddr() {
        return Addr;
    }

    public void setAddr(ItemBean Addr) {
        this.Addr = Addr;
    }

    public ItemBean getNum() {
        return Num;
    }

    public void setNum(ItemBean Num) {
        this.Num = Num;
    }

    public ItemBean getIssue() {
        return Issue;
    }

    public void setIssue(ItemBean Issue) {
        this.Issue = Issue;
    }

    public ItemBean getValid() {
        return Valid;
    }

    public void setValid(ItemBean Valid) {
        this.Valid = Valid;
    }

    /**
     * Wraps a single string so that each card field can be read through getValue().
     */
    public static class ItemBean {

        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
