/*
 * Spinner item holding a route name; equality and hashCode both use only that name, so two routes
 * with the same name count as one in hashed collections.
 */
package soltenia.com.pdp.models;

import java.util.Objects;

public class CustomRoute {

    private String mRouteName;

    public CustomRoute(String mRouteName)
    {
        this.mRouteName = mRouteName;
    }

    public String getSpinnerItemName()
    {
        return  mRouteName;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof CustomRoute))
            return false;

        CustomRoute route = (CustomRoute) object;
        // A null name on this object throws here.
        return this.getSpinnerItemName().equals(route.getSpinnerItemName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getSpinnerItemName());
    }
}
