/*
 * Holds the display data for one expandable list row: header text, body content, read flag,
 * creation time, colour resource ids, header typeface and an expansion interpolator. Values live
 * in plain fields set through constructors or setters. The overloaded constructors chain, each
 * adding one header setting on top of the two-argument form, which marks the item as non-database,
 * read and undated.
 */
package essentials.ExpandableRecycler;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Typeface;

import com.github.aakira.expandablelayout.Utils;

import mia.emergency_georgia_112.R;

import org.joda.time.DateTime;

public class ExpandableItem
{
    protected boolean _isDbItem;
    /**
     * Stored as an int; the text-and-content constructors set it to 1.
     */
    protected int _isRead;
    protected String _text;
    protected String _content;
    protected DateTime _dateCreated;

    public String GetText() { return _text; }
    public void SetText(String text) { _text = text; }

    public String GetContent() { return _content; }
    public void SetContent(String content) { _content = content; }

    public int GetIsRead() { return _isRead; }
    public void SetIsRead(int isRead) { _isRead = isRead; }

    public DateTime GetDateCreated() { return _dateCreated; }
    public void SetDateCreated(DateTime dateCreated) { _dateCreated = dateCreated; }

    protected int _colorIdHeaderBackground = R.color.recyclerColor1;
    public int GetColorHeaderBackground(){ return _colorIdHeaderBackground; }

    protected int _colorIdContentBackground = R.color.recyclerColor2;
    public int GetColorContentBackground(){ return _colorIdContentBackground; }

    /**
     * -1 stays here unless the three- or four-argument constructor supplies a header text colour.
     */
    protected int _colorIdHeaderText = -1;
    public int GetColorHeaderText() { return _colorIdHeaderText; }

    protected int _colorIdContentText = -1;
    public int GetColorContentText() { return _colorIdContentText; }

    /**
     * Each item gets its own interpolator instance from the expandable-layout library's Utils
     * helper.
     */
    protected TimeInterpolator _interpolator = Utils.createInterpolator(0);
    public TimeInterpolator GetInterpolator(){ return _interpolator; }

    public boolean GetIsDbItem() { return _isDbItem; }
    public void SetIsDbItem(boolean isDbItem){ _isDbItem = isDbItem; }

    protected int _headerTextFace = Typeface.NORMAL;
    public void SetHeaderTextFace(int headerTextFace){ _headerTextFace = headerTextFace; }
    public int GetHeaderTextFace(){ return _headerTextFace; }

    public ExpandableItem(){}

    public ExpandableItem(String text, String content){
        this();
        _isDbItem = false;
        _isRead = 1;
        _dateCreated = null;
        _text = text;
        _content = content;
    }

    public ExpandableItem(String text, String content, int headerTextColor){
        this(text, content);
        _isDbItem = false;
        _isRead = 1;
        _dateCreated = null;
        _colorIdHeaderText = headerTextColor;
    }

    public ExpandableItem(String text, String content, int headerTextColor, int headerTextFace){
        this(text, content, headerTextColor);
        _isDbItem = false;
        _isRead = 1;
        _dateCreated = null;
        _headerTextFace = headerTextFace;
    }

    /**
     * The base implementation writes nothing and always reports success; subclasses can override
     * it to persist the item.
     */
    protected boolean Save(Context context)
    {
        return true;
    }
}
