/*
 * Mutable snapshot of a binding run, holding whether it is in progress, a progress value and a
 * State, which start at false, 0 and unknown. BindingWarning carries a BindingWarningType that its
 * subclasses fix.
 */
package com.solraria.rvd.mobile_sdk;

public class BindingProcessStatus {
    public enum State {
        started,
        paused,
        unknown
    }

    public boolean inProgress = false;
    public float progress = 0;
    public State state = State.unknown;

    public static class BindingWarning {
        BindingWarningType bindingWarningType;

        public BindingWarning(BindingWarningType bindingWarningType) {
            this.bindingWarningType = bindingWarningType;
        }

        public BindingWarningType getBindingWarningType() {
            return bindingWarningType;
        }
    }

}
