/*
 * A TextView that shows a bus line's name, keeps a selected flag that sets its text color, and
 * tracks which terminus the line is heading to.
 */
package com.midelia.czxapp.control.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.midelia.czxapp.entities.bus.Line;

public class LineTextVew extends TextView {
    public boolean selected = false;
    public String end_address;
    private Line LineInfo;

    public LineTextVew(Context context) {
        super(context);
        // Only this constructor applies the initial unselected gray.
        setFontColor();
    }

    public LineTextVew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Line getLine() {
        return this.LineInfo;
    }

    public void setLine(Line Line) {
        this.LineInfo = Line;
        // The direction starts toward the end station.
        end_address = LineInfo.End_Station_Name;
        setText(LineInfo.Line_Name);
    }

    /**
     * Needs setLine first; flips end_address between the two termini, so with start A and end B it
     * goes from B to A and back to B.
     */
    public void exChange(){
        if(end_address.equals(LineInfo.Start_Station_Name))end_address = LineInfo.End_Station_Name;
        else end_address = LineInfo.Start_Station_Name;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        setFontColor();
    }

    private void setFontColor() {
        // Selected text is dark gray, unselected text is light gray.
        if (selected) setTextColor(Color.parseColor("#333333"));
        else setTextColor(Color.parseColor("#999999"));
    }
}
