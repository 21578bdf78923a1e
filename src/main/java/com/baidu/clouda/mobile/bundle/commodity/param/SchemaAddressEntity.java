/*
 * A province, city and address triple with no JSON annotations, filled whole by the three-argument
 * constructor.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

public class SchemaAddressEntity {
    public String provice;
    public String city;
    public String address;

    public SchemaAddressEntity(){}
    
    public SchemaAddressEntity(String provice,String city, String address) {
        this.provice = provice;
        this.city = city;
        this.address = address;
    }
    
    
}
