package com.obnetia.framework.bean;

/**
 * CLASS_NAME:DcPayParam
 * <Br>
 * The pay parameters that the game fills in.
 */
public class DcPayParam {
    private String roleName;
    private int price;

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
