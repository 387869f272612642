package com.valberex.architecture.component.externaldisplay;

import org.androidannotations.annotations.EBean;

/**
 * The application's bean for an external display; this app has none to drive, so it holds
 * nothing.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ExternalDisplayComponent {
}
