/*
 * Paints a filled circle of a fixed diameter with a text centred on it, and reports that diameter
 * as its size in both directions. The font is kept in a field of its own, so getFont and setFont
 * here do not reach the native control.
 */
package com.velnenor.swup.ma.client.repair.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class NumberIcon extends Canvas {

    private int aSize = 0;
    private String aText;
    private Color aCenterColor;
    private Font aFont;
    private Color aTextColor;
    private Point aTextExtent;

    public NumberIcon(Composite pParent, int pStyle, int pSize) {
        super(pParent, pStyle);

        aSize = pSize;
        addListeners();
    }

    private void addListeners() {

        addPaintListener(new PaintListener() {         
            public void paintControl(PaintEvent pE) {              
                GC vGC = pE.gc;
                vGC.setAntialias(SWT.ON);
                // The fill uses the centre colour, or the widget background colour when none is
                // set.
                vGC.setBackground(getCenterColor() != null ? getCenterColor() : getDisplay()
                        .getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                vGC.setForeground(getForeground());
                vGC.fillOval(0, 0, aSize, aSize);

                vGC.setFont(getFont() != null ? getFont() : vGC.getFont());
                Point vStepNrExtent = vGC.textExtent(aText);
                vGC.setForeground(getTextColor());
                // Centres the text box in the circle: in a 24 px circle, a 7 by 14 text lands at x
                // 9, y 5.
                vGC.drawText(aText, aSize / 2 - vStepNrExtent.x / 2, aSize / 2 - vStepNrExtent.y / 2, true);
            }
        });
    }

    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Measures the text once, but the reported size is aSize square whatever the text.
        if (aTextExtent == null) {
            updateSize();
        }
        return super.computeSize(Math.max(aSize, wHint), Math.max(aSize, hHint), changed);
    }

    public void setText(String pString) {
        // Ignored when the style includes bit 4, and getText then returns an empty string.
        if ((getStyle() & 4) != 0)
            return;
        aText = pString;
        redraw();
    }
    
    public String getText() {
        if ((getStyle() & 4) != 0)
            return "";
        return aText;
    }

    public Color getCenterColor() {
        return aCenterColor;
    }

    public void setCenterColor(Color pColor) {
        aCenterColor = pColor;
    }

    /**
     * Overrides the Control accessors without calling super, so the font is null until set, and
     * paint then falls back to the GC's font.
     */
    public Font getFont() {
        return aFont;
    }

    public void setFont(Font pFont) {
        aFont = pFont;
    }

    public void setTextColor(Color pColor) {
        aTextColor = pColor;
    }

    public Color getTextColor() {
        return aTextColor;
    }

    private void updateSize() {
        GC vGC = new GC(getParent(), SWT.NONE);
        vGC.setAntialias(SWT.ON);
        vGC.setFont(getFont() != null ? getFont() : vGC.getFont());
        aTextExtent = vGC.textExtent(aText);
        vGC.dispose();
    }
}
