/*
 * Dialog built on one custom layout that holds sections for text input, a message, a color grid,
 * an item list and a progress indicator. The constructor sets the title and mode, then applyMode
 * hides every section and both buttons and shows only the section the mode needs. Callers fill it
 * with setMessage, setItems or setProgressText and add buttons. Positive-button and grid or list
 * taps pass through this class, which calls the supplied listener and then dismisses.
 */
package com.solritec.homeshiftingsVendor.controls;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solritec.homeshiftingsVendor.R;

@SuppressLint("WrongViewCast")
public class MessageDialog extends Dialog implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener
{
  /**
   * Assigned only in INPUTE mode; it stays null in every other mode.
   */
  public EditText                     inputField          = null;
  AdapterView.OnItemClickListener     itemClickListener   = null;
  android.view.View.OnClickListener   positiveListener;

  /**
   * inputText receives the field's content when the positive button is clicked, before the
   * positive listener runs.
   */
  String                              message             = "", inputText = "";
  int                                 selectedIndex       = 0;
  /**
   * Drawable resource ids, one grid cell each; an empty array gives an empty grid.
   */
  int[]                               colors              = new int[] {};
  /**
   * Row texts for the list; the adapter reads this field directly, so setItems swaps the rows.
   */
  String[]                            items               = new String[] {};
  Context                             context             = null;
  MessageDialog.ColorAdapter          gridAdapter         = null;
  MessageDialog.ItemAdapter           listAdapter         = null;

  public static enum                  DialogType          { INPUTE, MESSAGE, GRID, ACTION, PROGRESS, LIST }
  
  DialogType                                              mode;

  public MessageDialog(Context context, String title, DialogType mode)
  {
    super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    this.context = context;
    // Window features must be requested before setContentView, so this order is required.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.custom_dialog);
    setCanceledOnTouchOutside(true);
    // A null or empty title hides the title view instead of showing blank text.
    if (title != null && !title.equalsIgnoreCase(""))
    {
      ((TextView) findViewById(R.id.custom_dialog_textview_title)).setText(title);
    }
    else
    {
      findViewById(R.id.custom_dialog_textview_title).setVisibility(View.GONE);

    }
    this.mode = mode;
    applyMode();
  }

  @SuppressLint("WrongViewCast")
  void applyMode()
  {
    // Everything starts hidden so exactly one mode section shows; buttons stay hidden until
    // setPositiveButton or setNegativeButton is called.
    findViewById(R.id.custom_dialog_linearlayout_input).setVisibility(View.GONE);
    findViewById(R.id.custom_dialog_linearlayout_message).setVisibility(View.GONE);
    findViewById(R.id.custom_dialog_linearlayout_grid).setVisibility(View.GONE);
    findViewById(R.id.custom_dialog_linearlayout_list).setVisibility(View.GONE);
    findViewById(R.id.custom_dialog_button_negative).setVisibility(View.GONE);
    findViewById(R.id.custom_dialog_button_positive).setVisibility(View.GONE);
    findViewById(R.id.custom_dialog_linearlayout_progress).setVisibility(View.GONE);
    switch (mode)
    {
      case INPUTE:
        setCanceledOnTouchOutside(false);
        // The cast requires the layout's input field to be an EditTextPlus.
        inputField = ((EditTextPlus) findViewById(R.id.custom_dialog_edittext_input));
        findViewById(R.id.custom_dialog_linearlayout_input).setVisibility(View.VISIBLE);
        // The soft keyboard is forced visible while the field has focus and hidden when it loses
        // focus.
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus)
          {
            if (hasFocus)
            {
              getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            else
            {
              getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
          }
        });
        break;
      case MESSAGE:
        setCanceledOnTouchOutside(false);
        findViewById(R.id.custom_dialog_linearlayout_message).setVisibility(View.VISIBLE);

        break;
      case GRID:
        setCanceledOnTouchOutside(false);
        findViewById(R.id.custom_dialog_linearlayout_grid).setVisibility(View.VISIBLE);
        // The adapter reads the outer colors array, and this dialog takes the item clicks so it
        // can forward them and then dismiss.
        gridAdapter = new ColorAdapter(context);
        ((GridView) findViewById(R.id.custom_color_gridview)).setAdapter(gridAdapter);
        ((GridView) findViewById(R.id.custom_color_gridview)).setOnItemClickListener(this);
        break;
      case LIST:
        setCanceledOnTouchOutside(false);
        findViewById(R.id.custom_dialog_linearlayout_list).setVisibility(View.VISIBLE);
        listAdapter = new ItemAdapter();
        ((ListView) findViewById(R.id.custom_dialog_listview_list)).setAdapter(listAdapter);
        ((ListView) findViewById(R.id.custom_dialog_listview_list)).setOnItemClickListener(this);

        break;
      case PROGRESS:
        // Neither back nor an outside touch closes a progress dialog, and its header and button
        // row are hidden, so code must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.custom_dialog_linearlayout_progress).setVisibility(View.VISIBLE);
        findViewById(R.id.custom_dialog_relativelayout_header).setVisibility(View.GONE);
        findViewById(R.id.custom_dialog_linearlayout_bottons).setVisibility(View.GONE);
      default:
        System.out.println("Midweek days are so-so.");
        break;
    }
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
  {
    this.itemClickListener = listener;
  }

  public void setMessage(String string)
  {
    // Only INPUTE, which prefills the field, and MESSAGE use the text; other modes ignore it.
    if (DialogType.INPUTE == mode)
    {
      ((EditTextPlus) findViewById(R.id.custom_dialog_edittext_input)).setText(string);
    }
    else if (DialogType.MESSAGE == mode)
    {
      ((TextView) findViewById(R.id.custom_dialog_textview_message)).setText(string);
    }
  }

  public void setPositiveButton(String string, View.OnClickListener listener)
  {
    Button btn = (Button) findViewById(R.id.custom_dialog_button_positive);
    // A null listener keeps any earlier positive listener: calling with L and then with null still
    // runs L.
    if (listener != null)
    {
      positiveListener = listener;
    }
    // Routed through onClick so the input text is captured and the dialog dismissed after the
    // listener runs.
    btn.setOnClickListener(this);
    btn.setText(string);
    btn.setVisibility(View.VISIBLE);
  }

  public void setItems(String[] items)
  {
    this.items = items;
    // Only LIST mode has an adapter to refresh; in other modes the array is just stored.
    if (listAdapter != null) listAdapter.notifyDataSetChanged();
  }

  public void setProgressText(String message)
  {
    ((TextView) findViewById(R.id.custom_dialog_textview_progress)).setText(message);
  }

  public void setNegativeButton(String string, android.view.View.OnClickListener listener)
  {
    Button btn = (Button) findViewById(R.id.custom_dialog_button_negative);
    // A supplied listener replaces this dialog's handler, so the dialog does not dismiss itself;
    // with null, onClick's default branch only dismisses.
    if (listener != null)
    {
      btn.setOnClickListener(listener);
    }
    else
    {
      btn.setOnClickListener(this);
    }
    btn.setText(string);
    btn.setVisibility(View.VISIBLE);

  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.custom_dialog_button_positive:
        // The input field is read in every mode, not only in INPUTE.
        inputText = ((EditText) findViewById(R.id.custom_dialog_edittext_input)).getText().toString();
        if (positiveListener != null) positiveListener.onClick(v);
        break;
      default:
        break;
    }
    // Runs after either branch, so any click handled here closes the dialog.
    dismiss();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (itemClickListener != null) itemClickListener.onItemClick(parent, view, position, id);
    // Dismisses even without a listener, so a tap always closes the grid or list.
    dismiss();
  }

  /**
   * Grid adapter that shows each colors entry as an 80 by 80 pixel image; getItem and getItemId
   * carry no data, so listeners must use the position.
   */
  public class ColorAdapter extends BaseAdapter
  {
    private Context context;

    public ColorAdapter(Context context)
    {
      this.context = context;
    }

    public int getCount()
    {
      return colors.length;
    }

    public Object getItem(int position)
    {
      return null;
    }

    public long getItemId(int position)
    {
      return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      ImageView imgView;
      // Recycled views are reused as they are; only new ones need size, scale and padding.
      if (convertView == null)
      {
        imgView = new ImageView(context);
        imgView.setLayoutParams(new AbsListView.LayoutParams(80, 80));
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.setPadding(8, 8, 8, 8);
      }
      else
      {
        imgView = (ImageView) convertView;
      }
      imgView.setImageResource(colors[position]);
      return imgView;
    }
  }

  // ------------------------
  // Listview Adapter
  // ------------------------
  class ItemAdapter extends BaseAdapter
  {
    /**
     * Both are 10 dp converted to whole pixels for this screen.
     */
    int spacing = 0, padding = 0;

    ItemAdapter()
    {
      padding = dpToPx(context.getResources(), 10);
      spacing = dpToPx(context.getResources(), 10);
    }

    /**
     * Converts dp to pixels and truncates; for example, 10 dp at density 2.625 gives 26.25,
     * returned as 26.
     */
    int dpToPx(Resources r, float dp)
    {
      DisplayMetrics metrics = r.getDisplayMetrics();
      float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
      return (int) px;
    }

    @Override
    public int getCount()
    {
      return items.length;
    }

    @Override
    public Object getItem(int position)
    {
      return null;
    }

    @Override
    public long getItemId(int position)
    {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A new row is built on every call; convertView is not reused.
      TextViewPlus textView = new TextViewPlus(context);
      textView.setText(items[position]);
      // Ten dp above and below and half that on the sides, for example 26 px and 13 px at density
      // 2.625.
      textView.setPadding(padding / 2, padding, padding / 2, padding);
      textView.setTextColor(Color.BLACK);
      textView.setBackgroundColor(context.getResources().getColor(R.color.gray_light));

      return textView;
    }
  }

}
