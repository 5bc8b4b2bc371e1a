package com.solraria.rvd.mobile_sdk;

/**
 * Binding state and progress describer
 */
public class BindingStatus {
    /** State of binding process
     */
    public enum State {
        /** Binding is started and progress is computed according to {@link #progress} */
        STARTED,
        /** Binding is in paused state and progress is matching last {@link #progress} value */
        PAUSED,
        /** State of binding is unknown */
        UNKNOWN
    }

    /**
     * Flag indicating whether binding is in progress or not
     */
    public boolean inProgress = false;

    /**
     * Progress of binding progress,
     * Has no effect if {@link BindingStatus#state} isn't {@link State#STARTED}.
     * Valid values ranges from 0 to 1.
     * 1 means 100% done.
     */
    public float progress = 0;

    /**
     * State of binding process
     */
    public State state = State.UNKNOWN;

    @Override
    public String toString() {
        // The label reads "BindingProcessStatus", not the class name.
        final StringBuilder sb = new StringBuilder("BindingProcessStatus{");
        sb.append("inProgress=").append(inProgress);
        sb.append(", progress=").append(progress);
        sb.append(", state=").append(state);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Holds information about problem which is preventing binding finishing.
     * Actual implementation is based on {@link BindingWarningType}
     * See appropriate warning implementation for details.
     *
     * @see com.solraria.rvd.mobile_sdk.BindingWarningType.BindingSsliWarning
     * @see com.solraria.rvd.mobile_sdk.BindingWarningType.BindingLocationWarning
     */
    public static class BindingWarning {
        /**
         * Package-private so the subclasses in BindingWarningType can read it in their toString.
         */
        BindingWarningType bindingWarningType;

        public BindingWarning(BindingWarningType bindingWarningType) {
            this.bindingWarningType = bindingWarningType;
        }

        public BindingWarningType getBindingWarningType() {
            return bindingWarningType;
        }
    }
}
