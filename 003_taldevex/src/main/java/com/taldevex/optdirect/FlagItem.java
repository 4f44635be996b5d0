package com.taldevex.optdirect;

/** Flag entry */
public class FlagItem extends OptionItem {

    /** flag value */
    private int value;

    /**
     * Default constructor.
     *
     * @param   value               flag value setting
     */
    public FlagItem(int value) {
        this.value = value;
    }

    /**
     * Return flag value.
     *
     * @return  flag value
     */
    public int getValue() {
        return value;
    }
    /**
     * Return is enabled.
     *
     * @return  true if enabled
     */
    public boolean isEnabled() {
        // Only the exact value 1 counts as enabled; 0 and every other value read as disabled.
        if (value == 1)
            return true;
        return false;
    }

    /** sets flag value */
    public void setValue(int value) {
        this.value = value;
    }
}
