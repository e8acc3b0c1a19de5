/*
 * Draws a vertical progress indicator: one circle per step, joined by lines, with a label to the
 * right of each circle. Entries 1 to length-1 of the texts array are the steps, and entry 0 is
 * never drawn. Steps before the current one show a checkmark, the current step gets a larger
 * circle and a bold label, and later steps are grey and numbered. If the current step is the last
 * index, every step shows a checkmark. Nothing is painted until setSize(Point) supplies non-zero
 * dimensions, and setStep, setFailed and setSize each trigger a repaint.
 */
package com.velnenor.swup.ma.client.repair.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class Stepper extends Canvas {
    private Color aGrayColor;
    private Color aSelectedColor;
    private Color aFontColorDone;
    private Color aFontColorToDo;
    private Color aCheckColor;
    private Color aFailedColor;

    /**
     * Width and height stored by setSize(Point). Painting and computeSize use these rather than
     * the control's actual bounds.
     */
    private int aSizeX = 0;
    private int aSizeY = 0;
    /**
     * Index into aTexts of the step in progress. With 0, every step is drawn grey and numbered.
     */
    private int aCurrentStep = 0;
    private String[] aTexts = new String[0];
    private boolean aFailed = false;

    private Font aNormalFont;
    private Font aBoldFont;

    /**
     * Construtor.
     * @param pParent widget Parent.
     * @param pStyle widget style
     */
    public Stepper(Composite pParent, int pStyle) {
        super(pParent, pStyle);
        addListeners();
    }

    private void addListeners() {
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent pE) {
                // Painting is skipped until setSize(Point) has given both dimensions a non-zero
                // value.
                if (aSizeX == 0 || aSizeY == 0) {
                    return;
                }

                GC vGC = pE.gc;
                vGC.setAntialias(SWT.ON);
                vGC.setLineWidth(2);

                int vMarginX = 30;
                int vMarginY = 30;
                int vTotalHeight = aSizeY - 2 * vMarginY;
                // Steps are spread evenly between the top and bottom margins, with length-2 gaps
                // for length-1 visible steps. With aSizeY 300 and five texts: 240 / 3 = 80, so
                // circle centres fall at y = 30, 110, 190 and 270.
                double vStepHeight = (double) (vTotalHeight) / Math.max(aTexts.length - 2, 1);
                int vCircleRadius = 17;
                int vCurrentCircleRadius = 23;
                int vMaxTextWidth = 0;
                int vTextPaddingBetween = 30;

                // Finds the widest label, using the GC's current font, so the circles and labels
                // can be centred as a block.
                for (int vStep = 1; vStep < aTexts.length; vStep++) {
                    Point vTextExtent = vGC.textExtent(aTexts[vStep]);
                    if (vTextExtent.x > vMaxTextWidth) {
                        vMaxTextWidth = vTextExtent.x;
                    }
                }
                // This simplifies to 76 plus the widest label. It is the width of the block from
                // the left edge of the large circle to the end of the longest label.
                int vStepMinX = vCurrentCircleRadius + vMarginX +
                        vTextPaddingBetween +
                        vMaxTextWidth -
                        (vMarginX - vCurrentCircleRadius);

                // The x of the circle centres. With aSizeX 300 and a widest label of 100: (300 -
                // 176) / 2 + 23 = 85. If that comes out below 30, it is set to 30.
                int vX = (aSizeX - vStepMinX) / 2 + vCurrentCircleRadius;
                if (vX < vMarginX) {
                    vX = vMarginX;
                }
                for (int vStep = 1; vStep < aTexts.length; vStep++) {
                    String vStepString = String.valueOf(vStep);

                    // An empty string marks steps that get a checkmark instead of a number.
                    if (vStep < aCurrentStep || aCurrentStep == aTexts.length - 1) {
                        vStepString = "";
                    }

                    int vY = (int) (vMarginY + (vStep - 1) * vStepHeight);

                    // Paint the circles
                    if (vStep <= aCurrentStep) {
                        // Only the current step switches to the failed colour. Earlier steps keep
                        // the selected colour.
                        if (aFailed && vStep == aCurrentStep) {
                            vGC.setBackground(getFailedColor() != null
                                    ? getFailedColor()
                                    : getDisplay().getSystemColor(SWT.COLOR_RED));
                            vGC.setForeground(getFailedColor() != null
                                    ? getFailedColor()
                                    : getDisplay().getSystemColor(SWT.COLOR_RED));
                        } else {
                            vGC.setBackground(getSelectedColor() != null
                                    ? getSelectedColor()
                                    : getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
                            vGC.setForeground(getSelectedColor() != null
                                    ? getSelectedColor()
                                    : getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
                        }
                    } else {
                        vGC.setBackground(getGrayColor() != null
                                ? getGrayColor()
                                : getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                        vGC.setForeground(getGrayColor() != null
                                ? getGrayColor()
                                : getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                    }
                    // Paint Lines
                    if (vStep < aTexts.length - 1) {
                        // Each connector runs from the bottom edge of one circle to the top edge
                        // of the next, so the end touching the current step's larger circle uses
                        // 23 instead of 17. With a step height of 80 and current step 2: step 1
                        // draws from y+17 to y+57, and step 2 draws from y+23 to y+63.
                        if (vStep == aCurrentStep) {
                            vGC.drawLine(vX,
                                         vY + vCurrentCircleRadius,
                                         vX,
                                         vY + (int) vStepHeight - vCircleRadius);
                        } else if (vStep == aCurrentStep - 1) {
                            vGC.drawLine(vX,
                                         vY + vCircleRadius,
                                         vX,
                                         vY + (int) vStepHeight - vCurrentCircleRadius);
                        } else {
                            vGC.drawLine(vX,
                                         vY + vCircleRadius,
                                         vX,
                                         vY + (int) vStepHeight - vCircleRadius);
                        }
                    }
                    // The current step's circle is filled, then outlined in the grey colour with
                    // the 2-pixel line width.
                    if (vStep == aCurrentStep) {
                        vGC.fillOval(vX - vCurrentCircleRadius,
                                     vY - vCurrentCircleRadius,
                                     2 * vCurrentCircleRadius,
                                     2 * vCurrentCircleRadius);
                        vGC.setForeground(getGrayColor() != null
                                ? getGrayColor()
                                : getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                        vGC.drawOval(vX - vCurrentCircleRadius,
                                     vY - vCurrentCircleRadius,
                                     2 * vCurrentCircleRadius,
                                     2 * vCurrentCircleRadius);
                    } else {
                        vGC.fillOval(vX - vCircleRadius,
                                     vY - vCircleRadius,
                                     2 * vCircleRadius,
                                     2 * vCircleRadius);
                    }

                    // Paint Checkmarks
                    vGC.setBackground(getCheckColor() != null
                            ? getCheckColor()
                            : getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                    // This foreground strokes the checkmark drawn below.
                    vGC.setForeground(getFontColorDone() != null
                            ? getFontColorDone()
                            : getDisplay().getSystemColor(SWT.COLOR_WHITE));

                    // The checkmark's three points are fractions of the small radius r, placed
                    // around the circle centre. With r = 17, the offsets from the centre are about
                    // (-4.9, 0), (-1.4, 3.6) and (5.6, -3.6).
                    if (vStepString.isEmpty()) {
                        // Draw a checkmark

                        // Encapsulates the vertices of a series
                        // of connected lines and curves.
                        Path vPath = new Path(getDisplay());

                        // Specifies a new point for creating a line segment.
                        vPath.moveTo(vX - 0.5f * vCircleRadius + 1.f * vCircleRadius * 0.21f,
                                     vY - 0.5f * vCircleRadius + 1.f * vCircleRadius * 0.50f);

                        // Specifies a new point for creating a line segment.
                        vPath.lineTo(vX - 0.5f * vCircleRadius + 1.f * vCircleRadius * 0.42f,
                                     vY - 0.5f * vCircleRadius + 1.f * vCircleRadius * 0.71f);

                        // Specifies a new point for creating a line segment.
                        vPath.lineTo(vX - 0.5f * vCircleRadius + 1.f * vCircleRadius * 0.83f,
                                     vY - 0.5f * vCircleRadius + 1.f * vCircleRadius * 0.29f);

                        // Draw the Path.
                        vGC.drawPath(vPath);
                        // Path holds a native resource, so it is released right after drawing.
                        vPath.dispose();
                    } else {
                        vGC.setFont(getNormalFont() != null
                                ? getNormalFont()
                                : vGC.getFont());
                        // The number is centred on the circle using its measured size, and is
                        // drawn with a transparent background.
                        Point vStepNrExtent = vGC.textExtent(vStepString);
                        // Paint the step numbers
                        if (vStep == aCurrentStep) {
                            vGC.setForeground(getFontColorDone() != null
                                    ? getFontColorDone()
                                    : getDisplay().getSystemColor(SWT.COLOR_WHITE));
                        } else {
                            vGC.setForeground(getFontColorToDo() != null
                                    ? getFontColorToDo()
                                    : getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                        }
                        vGC.drawText(vStepString,
                                     vX - vStepNrExtent.x / 2,
                                     vY - vStepNrExtent.y / 2,
                                     true);
                    }

                    //Draw the text next to it
                    if (vStep == aCurrentStep) {
                        // The label of the current step uses the bold font. All other labels use
                        // the normal font, and either falls back to the GC's current font when
                        // unset.
                        vGC.setFont(getBoldFont() != null
                                ? getBoldFont()
                                : vGC.getFont());
                    } else {
                        vGC.setFont(getNormalFont() != null
                                ? getNormalFont()
                                : vGC.getFont());
                    }
                    Point vTextExtent = vGC.textExtent(aTexts[vStep]);
                    vGC.setForeground(getFontColorToDo() != null
                            ? getFontColorToDo()
                            : getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                    // Labels start 30 pixels right of the circle centre and are centred vertically
                    // on it.
                    vGC.drawText(aTexts[vStep],
                                 vX + vTextPaddingBetween,
                                 vY - vTextExtent.y / 2,
                                 true);
                }
            }
        });
    }

    /**
     * Specifies the dimension of the widget.
     *
     * @param pWhint width hint
     * @param pHhint height hint
     * @param pChanged changed flag
     * @return the correct Point
     */
    public Point computeSize(int pWhint, int pHhint, boolean pChanged) {
        // The stored size acts as the minimum for each hint. Before setSize, that minimum is 0, so
        // the hints pass through unchanged.
        return super.computeSize(Math.max(aSizeX, pWhint),
                Math.max(aSizeY, pHhint),
                pChanged);
    }

    public Color getGrayColor() {
        return aGrayColor;
    }

    public void setGrayColor(Color pColor) {
        aGrayColor = pColor;
    }

    public Color getSelectedColor() {
        return aSelectedColor;
    }

    public void setSelectedColor(Color pColor) {
        aSelectedColor = pColor;
    }

    public Color getFontColorDone() {
        return aFontColorDone;
    }

    public void setFontColorDone(Color pColor) {
        aFontColorDone = pColor;
    }

    public Color getFontColorToDo() {
        return aFontColorToDo;
    }

    public void setFontColorToDo(Color pColor) {
        aFontColorToDo = pColor;
    }

    /**
     * Takes an index into aTexts. The last index turns every step into a checkmark.
     */
    public void setStep(int pValue) {
        aCurrentStep = pValue;
        redraw();
    }

    public Color getCheckColor() {
        return aCheckColor;
    }

    public void setCheckColor(Color pColor) {
        aCheckColor = pColor;
    }

    /**
     * Overrides Control.setSize(Point). Besides resizing the control, it records the dimensions
     * that painting and computeSize depend on.
     */
    public void setSize(Point pSize) {
        super.setSize(pSize);
        aSizeX = pSize.x;
        aSizeY = pSize.y;
        redraw();
    }

    /**
     * Stores the array as given, with no repaint. The new labels show at the next paint.
     */
    public void setTexts(String[] pTexts) {
        aTexts = pTexts;
    }

    /**
     * Affects only how the current step's circle is coloured.
     */
    public void setFailed(boolean pValue) {
        aFailed = pValue;
        redraw();
    }

    public Color getFailedColor() {
        return aFailedColor;
    }

    public void setFailedColor(Color pColor) {
        aFailedColor = pColor;
    }

    public Font getNormalFont() {
        return aNormalFont;
    }

    public void setNormalFont(Font pFont) {
        aNormalFont = pFont;
    }

    public Font getBoldFont() {
        return aBoldFont;
    }

    public void setBoldFont(Font pFont) {
        aBoldFont = pFont;
    }
}
