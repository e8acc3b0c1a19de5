package com.velnenor.swup.ma.client.repair.components;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Keeps at most one member selected: a click selects the clicked button and clears all the others.
 */
public class RadioButtonGroup implements SelectionListener {

    private List<RadioButton> aList = new ArrayList<RadioButton>();

    private Color aBackgroundColor;
    private Color aRingColor;
    private Color aSelectedColor;
    private Color aTextColor;
    private Font aFont;

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The source is the widget that RadioButton.notifySelectionListener puts into the event.
        buttonClicked((RadioButton) e.getSource());
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // Only widgetSelected is needed.
    }

    /**
     * Add a new Radiobutton to the group.
     *
     * @param pButton the button to add
     */
    public void addButton(RadioButton pButton) {
        // Style is copied only when a button is added, so setters called later do not reach
        // buttons already in the group. setBackground(null) restores the default background.
        pButton.setBackground(getBackgroundColor());
        pButton.setSelectedColor(getSelectedColor());
        pButton.setTextColor(getTextColor());
        pButton.setRingColor(getRingColor());
        pButton.setFont(getFont());
        aList.add(pButton);
        pButton.addSelectionListener(this);
    }

    /**
     * Called by the event handler.
     *
     * @param pButton The button that pressed
     */
    public void buttonClicked(RadioButton pButton) {
        for (RadioButton vButton : aList) {
            // If the button is not in the group, every member ends up cleared.
            vButton.setSelection(vButton.equals(pButton));
        }
    }

    /**
     * Return the RadioButton with the specified ID.
     *
     * @param pId ID of the button
     * @return the button with that ID, or null if there is none
     */
    public RadioButton getButtonById(String pId) {
        // If ids repeat, the first match in insertion order wins.
        for (RadioButton vButton : aList) {
            if (vButton.getId().equals(pId)) {
                return vButton;
            }
        }
        return null;
    }

    /**
     * Return the selected button.
     *
     * @return the selected button, or null if none is selected
     */
    public RadioButton getSelectedButton() {
        for (RadioButton vButton : aList) {
            if (vButton.getSelection()) {
                return vButton;
            }
        }
        return null;
    }

    /**
     * Set the selected button by index.
     *
     * @param pIndex button index
     */
    public void setSelectedIndex(int pIndex) {
        for (int vI = 0; vI < aList.size(); vI++) {
            RadioButton vButton = aList.get(vI);
            // An index outside 0..size-1 leaves every button cleared.
            vButton.setSelection(vI == pIndex);
        }
    }

    /**
     * Set the selected button by ID.
     *
     * @param pId button ID
     */
    public void setSelectedId(String pId) {
        // An empty id selects the first button. An id that matches no button clears them all.
        if (!pId.isEmpty()) {
            for (int vI = 0; vI < aList.size(); vI++) {
                RadioButton vButton = aList.get(vI);
                vButton.setSelection(vButton.getId().equals(pId));
            }
        } else {
            setSelectedIndex(0);
        }
    }

    private Font getFont() {
        return aFont;
    }

    /**
     * Set the style of the RadioButton text.
     *
     * @param pFont Font for the styling
     */
    public void setFont(Font pFont) {
        aFont = pFont;
    }

    public Color getBackgroundColor() {
        return aBackgroundColor;
    }

    public void setBackgroundColor(Color pColor) {
        aBackgroundColor = pColor;
    }

    public void setRingColor(Color pColor) {
        aRingColor = pColor;
    }

    public Color getRingColor() {
        return aRingColor;
    }

    private Color getSelectedColor() {
        return aSelectedColor;
    }

    public void setSelectedColor(Color pColor) {
        aSelectedColor = pColor;
    }

    /**
     * Set the color of the RadioButton text.
     *
     * @param pColor Color for the text
     */
    public void setTextColor(Color pColor) {
        aTextColor = pColor;
    }

    private Color getTextColor() {
        return aTextColor;
    }
}
