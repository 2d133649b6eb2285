/*
 * EditText that applies a font loaded from the app's assets. Each constructor calls init, which
 * loads the font once into a static field shared by all instances of this class.
 */
package com.solritec.homeshiftingsVendor.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextPlus extends EditText
{

  static Typeface typeface = null;

  Context context;

  public EditTextPlus(Context context)
  {
    super(context);
    init(context, null);
  }

  public EditTextPlus(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context, attrs);
  }

  public EditTextPlus(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  void init(Context context, AttributeSet attrs)
  {
	  // The layout editor preview skips asset loading and keeps the default typeface.
	  if(!isInEditMode())
      {
      this.context = context;
      // Only the first instance loads the font; the rest reuse it.
      if (typeface == null)
      {
        typeface = Typeface.createFromAsset(this.getResources().getAssets(), "Font/HelveticaNeue.otf");
      }
      this.setTypeface(typeface);
      }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
  }

}
