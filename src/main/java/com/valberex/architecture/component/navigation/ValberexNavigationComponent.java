package com.valberex.architecture.component.navigation;

import org.androidannotations.annotations.EBean;

/**
 * Navigation settings of the app: the routing mode (directions profile) routes are calculated
 * with.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ValberexNavigationComponent {
    private String routingMode;

    public String getRoutingMode() {
        return routingMode;
    }

    public void setRoutingMode(String routingMode) {
        this.routingMode = routingMode;
    }
}
