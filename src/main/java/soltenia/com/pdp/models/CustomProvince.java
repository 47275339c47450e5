/*
 * Spinner item holding a province name; two items are equal when their names are equal, and
 * hashCode hashes the same name so they match in hashed collections.
 */
package soltenia.com.pdp.models;

import java.util.Objects;

public class CustomProvince {

    private String mProvinceName;

    public CustomProvince(String mProvinceName)
    {
        this.mProvinceName = mProvinceName;
    }

    public String getSpinnerItemName()
    {
        return  mProvinceName;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof CustomProvince))
            return false;

        CustomProvince province = (CustomProvince) object;
        // A null name on this object throws here, while hashCode accepts null.
        return this.getSpinnerItemName().equals(province.getSpinnerItemName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getSpinnerItemName());
    }
}
