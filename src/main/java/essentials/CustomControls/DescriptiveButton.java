/*
 * A LinearLayout control that inflates its own layout, made of an image, a name, a description, a
 * divider and an additional-button area, and fills those children from XML attributes or setters.
 * The attribute constructor reads every value into fields. init then inflates the children, wires
 * expand and collapse on click when asked, and calls AssignView to copy the fields onto the
 * children. Each setter stores a field and calls invalidate, which this class overrides to rerun
 * AssignView, so the fields drive what the children show. Measuring clamps the inflated content
 * size to the parent's constraints.
 */
package essentials.CustomControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.mia.emergency_georgia_112.R;

import essentials.Common.ViewHelpers;

public class DescriptiveButton extends LinearLayout
{
    private View _rootView;

    private final String default_name = "";
    /**
     * These defaults apply to each attribute the XML leaves unset: text sizes 15 and 12 are later
     * applied in sp, and visibilities use View constants.
     */
    private final int default_name_color = Color.rgb(128, 128, 128);
    private final String default_description = "";
    private final int default_image_visibility = View.VISIBLE;
    private final int default_description_color = Color.rgb(128, 128, 128);
    private final int default_description_visibility = View.VISIBLE;
    private final int default_divider_visibility = View.VISIBLE;
    private final int default_navigation_visibility = View.VISIBLE;
    private final int default_name_text_size = 15;
    private final int default_description_text_size = 12;
    private final int default_name_type_face = Typeface.NORMAL;
    private final int default_description_type_face = Typeface.NORMAL;
    private final boolean default_expandable = false;

    private Drawable _image;
    private int _imageVisibility;
    private CharSequence _name;
    private int _nameColor;
    private int _nameTypeFace;
    private int _nameTextSize;
    private CharSequence _description;
    private int _descriptionColor;
    private int _descriptionTypeFace;
    private int _descriptionTextSize;
    private int _descriptionVisibility;
    private int _dividerVisibility;
    private int _navigationVisibility;
    private boolean _isExpandable;
    /**
     * Starts false, so the first click on an expandable button expands the description.
     */
    private boolean _isExpanded = false;

    private LinearLayout _layoutImageHolder;
    private View _viewImage;
    private TextView _lblName;
    private TextView _lblDescription;
    private View _viewDivider;
    /**
     * Protected, so subclasses can reach the additional-button area; its visibility comes from
     * _navigationVisibility.
     */
    protected LinearLayout _layoutAdditionalButton;

    /**
     * No attributes are read here, so the fields keep Java defaults: null image, name and
     * description, colours of 0, sizes and typefaces of 0, and visibilities of 0, which equals
     * View.VISIBLE. The image holder ends up hidden because _image is null.
     */
    public DescriptiveButton(Context context) {
        super(context);
        init(context);
    }

    public DescriptiveButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Name, description and image stay null when the attribute is absent; the other values
        // fall back to the final default fields.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes (attrs, R.styleable.DescriptiveButtonAttributes, 0, 0);

        this._image = typedArray.getDrawable(R.styleable.DescriptiveButtonAttributes_image);
        this._imageVisibility = typedArray.getInt (R.styleable.DescriptiveButtonAttributes_imageVisibility, default_image_visibility);

        this._name = typedArray.getString (R.styleable.DescriptiveButtonAttributes_name);
        this._nameColor = typedArray.getColor (R.styleable.DescriptiveButtonAttributes_nameColor, default_name_color);
        this._nameTypeFace = typedArray.getInt (R.styleable.DescriptiveButtonAttributes_nameTypeFace, default_name_type_face);
        // getInteger reads the size as a plain number, which AssignView later applies in sp.
        this._nameTextSize = typedArray.getInteger (R.styleable.DescriptiveButtonAttributes_nameTextSize, default_name_text_size);
        this._description = typedArray.getString (R.styleable.DescriptiveButtonAttributes_description);

        this._descriptionColor = typedArray.getColor (R.styleable.DescriptiveButtonAttributes_descriptionColor, default_description_color);
        this._descriptionTypeFace = typedArray.getInt (R.styleable.DescriptiveButtonAttributes_descriptionTypeFace, default_description_type_face);
        this._descriptionTextSize = typedArray.getInteger (R.styleable.DescriptiveButtonAttributes_descriptionTextSize, default_description_text_size);
        this._descriptionVisibility = typedArray.getInt (R.styleable.DescriptiveButtonAttributes_descriptionVisibility, default_description_visibility);

        this._dividerVisibility = typedArray.getInt (R.styleable.DescriptiveButtonAttributes_dividerVisibility, default_divider_visibility);
        this._navigationVisibility = typedArray.getInt (R.styleable.DescriptiveButtonAttributes_navigationVisibility, default_navigation_visibility);
        this._isExpandable = typedArray.getBoolean (R.styleable.DescriptiveButtonAttributes_expandable, default_expandable);

        // Recycling must come after the last read; every value has already been copied into a
        // field.
        typedArray.recycle();

        // init must run after the fields are read: AssignView uses them, and the click listener
        // depends on _isExpandable.
        init(context);
    }

    public Drawable GetImage() {
        return this._image;
    }
    /**
     * Every setter follows one pattern: it stores the value and then calls invalidate, whose
     * override reapplies all fields to the child views.
     */
    public void SetImage(Drawable image)
    {
        this._image = image;
        invalidate();
    }

    public int GetImageVisibility()
    {
        return this._imageVisibility;
    }
    public void SetImageVisibility (int imageVisibility)
    {
        this._imageVisibility = imageVisibility;
        invalidate();
    }

    public CharSequence GetName() {
        return this._name;
    }
    public void SetName(CharSequence name)
    {
        this._name = name;
        invalidate();
    }

    public CharSequence GetDescription ()
    {
        return this._description;
    }
    public void SetDescription (CharSequence description)
    {
        this._description = description;
        invalidate();
    }

    public int GetDescriptionColor()
    {
        return this._descriptionColor;
    }
    public void SetDescriptionColor (int color)
    {
        this._descriptionColor = color;
        invalidate();
    }

    public int GetDescriptionVisibility()
    {
        return this._descriptionVisibility;
    }
    public void SetDescriptionVisibility (int visibility)
    {
        this._descriptionVisibility = visibility;
        invalidate();
    }

    public int GetDividerVisibility()
    {
        return this._dividerVisibility;
    }
    public void SetDividerVisibility (int visibility)
    {
        this._dividerVisibility = visibility;
        invalidate();
    }

    public int GetNavigationVisibility() {
        return this._navigationVisibility;
    }
    public void SetNavigationVisibility(int visibility)
    {
        this._navigationVisibility = visibility;
        invalidate();
    }

    public int GetNameTextSize()
    {
        return this._nameTextSize;
    }
    public void SetNameTextSize(int textSize)
    {
        this._nameTextSize = textSize;
        invalidate();
    }

    public int GetDescriptionTextSize()
    {
        return this._descriptionTextSize;
    }
    public void SetDescriptionTextSize (int textSize)
    {
        this._descriptionTextSize = textSize;
        invalidate();
    }

    private void init(Context context)
    {
        /*
        * Inflates the custom_layout_descriptive_button layout and attaches it to this view
        **/
        _rootView = inflate (context, mia.emergency_georgia_112.R.layout.custom_layout_descriptive_button, this);

        // Because inflate was given this view as the parent, _rootView is the button itself. Each
        // of these IDs must exist in the layout, since AssignView dereferences all of them without
        // checks.
        this._layoutImageHolder = _rootView.findViewById (mia.emergency_georgia_112.R.id.layoutImageHolder);
        this._viewImage = _rootView.findViewById(mia.emergency_georgia_112.R.id.viewImage);
        this._lblName = _rootView.findViewById(mia.emergency_georgia_112.R.id.lblName);
        this._lblDescription = _rootView.findViewById (mia.emergency_georgia_112.R.id.lblDescription);
        this._viewDivider = _rootView.findViewById (mia.emergency_georgia_112.R.id.viewDivider);
        this._layoutAdditionalButton = _rootView.findViewById (mia.emergency_georgia_112.R.id.layoutAdditionalButton);

        // The listener is attached only when expandable was set in XML; the code-only constructor
        // never enables it, because _isExpandable is still false at this point.
        if (_isExpandable) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click toggles the description through ViewHelpers, and Expand or
                    // Collapse records the new state in _isExpanded.
                    if (_isExpanded)
                        Collapse(_lblDescription);
                    else
                        Expand(_lblDescription);
                }
            });
        }

        // This sets the initial state of the children; later changes arrive through invalidate.
        AssignView();
    }

    /**
     * Copies every field onto the children. Because the image holder is hidden whenever _image is
     * null, _imageVisibility has an effect only when an image is set.
     */
    private void AssignView()
    {
        // check if null first
        if (_image != null)
        {
            _viewImage.setBackground(_image);
            _layoutImageHolder.setVisibility(_imageVisibility);
        }
        else {
            _layoutImageHolder.setVisibility (View.GONE);
        }

        _lblName.setText(_name);
        _lblName.setTextColor(_nameColor);
        // Sizes are applied in sp, so the defaults give 15 sp name text and 12 sp description
        // text.
        _lblName.setTextSize(TypedValue.COMPLEX_UNIT_SP, _nameTextSize);
        // A null typeface together with a style such as Typeface.BOLD gives the default font
        // family in that style.
        _lblName.setTypeface(null, _nameTypeFace);

        _lblDescription.setText(_description);
        _lblDescription.setTextColor(_descriptionColor);
        _lblDescription.setTypeface(null, _descriptionTypeFace);
        _lblDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, _descriptionTextSize);
        _lblDescription.setVisibility(_descriptionVisibility);

        _viewDivider.setVisibility(_dividerVisibility);
        _layoutAdditionalButton.setVisibility (_navigationVisibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The layout is inflated into this view, so _rootView is this view and its measured size
        // already holds its own padding.
        int measuredWidth = _rootView.getMeasuredWidth();
        int measuredHeight = _rootView.getMeasuredHeight();
        // Each dimension goes through MeasureDimension, so an EXACTLY spec wins even when it is
        // smaller than the content.
        setMeasuredDimension(MeasureDimension(measuredWidth, widthMeasureSpec),
                MeasureDimension(measuredHeight, heightMeasureSpec));
    }

    @Override
    public void invalidate() {
        // Any call to invalidate on this view, not only those from the setters, reruns AssignView,
        // so the child views must already be found when it runs.
        super.invalidate();

        AssignView ();
    }

    /**
     * Picks the size by spec mode: EXACTLY gives the spec size, AT_MOST gives the smaller of
     * content and spec, and UNSPECIFIED gives the content size. For example, content of 300 with
     * AT_MOST 200 gives 200 and logs that the content may be cut, while EXACTLY 400 gives 400
     * without a log.
     */
    private int MeasureDimension(int measuredSize, int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(measuredSize, specSize);
        } else {
            result = measuredSize;
        }

        if (result < measuredSize) {
            Log.e("RowButton", "The view is too small, the content might get cut");
        }

        return result;
    }

    public void Expand(final View view) {
        ViewHelpers.Expand(view);
        // The flag records the last call whatever view was passed, and the click handler reads it
        // to choose between expand and collapse.
        this._isExpanded = true;
    }

    public void Collapse(final View view) {
        ViewHelpers.Collapse(view);
        this._isExpanded = false;
    }
}
