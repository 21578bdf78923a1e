/*
 * A single spec name and value pair under the spec_name and spec_value keys.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import com.baidu.clouda.mobile.utils.JsonUtils;

public class SpecItemEntity {
    @JsonUtils.JsonField("spec_name")
    public String specName;
    @JsonUtils.JsonField("spec_value")
    public String specValue;
    
    public SpecItemEntity() {
    }

    public SpecItemEntity(String name, String value) {
        this.specName = name;
        this.specValue = value;
    }
    
}
