/*
 * Lets the user create, edit, duplicate or delete a bill template, reusing the add_event form with
 * the emitted, due, autopay, done and template rows hidden and a date-visibility row shown.
 * onCreate fills the form in a fixed order: spinner defaults and today's date first, then the
 * template named by the "_id" extra, then the bill named by Utils.COPY_FROM_BILL, then the
 * category and date extras, so each later source overwrites the fields it sets. The fields mYear,
 * mMonth, mDay, categoryId, eventId and is_update are shared by these loaders, the date picker,
 * the category dialog and saveTemplate. Stored codes become spinner positions when loading, and
 * the selected spinner labels become Utils codes again when saving, which reaches the content
 * resolver as an insert or, for an edited template, an update.
 */
package com.obsatra.android.bills.trail.add;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.ads.AdView;
import com.obsatra.android.bills.trail.CalendarStyle;
import com.obsatra.android.bills.trail.CategoryList;
import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.SimpleCursorAdapterCategoryList;
import com.obsatra.android.bills.trail.Templates;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.calc.Calculator;
import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.db.Template;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Also acts as the item click listener of the overflow popup list built in popupWindowDogs, which
 * is why onItemClick is implemented here rather than in an anonymous class.
 */
public class AddTemplate extends AppCompatActivity implements OnItemClickListener {
	ImageView phoneIcon = null;
	ImageView webIcon = null;
	ImageView amountIcon = null;
	ImageView categoryIcon = null;
	/**
	 * Each spinner's item order is fixed by the list built for it in onCreate, and the load code
	 * maps stored codes to those positions, so reordering a list means changing the position
	 * mapping as well.
	 */
	Spinner remindBefore = null;
	Spinner priority = null;
	Spinner status = null;
	Spinner type = null;
	Spinner dateEnableDisable = null;
	Button save = null;
	Button saveAndNew = null;
	Button cancel = null;
	Button extraFields = null;
	/**
	 * Date being edited, in Calendar conventions as passed to DatePickerDialog, where the month is
	 * zero-based; saveTemplate serializes these three values into the template's event date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	EditText date;
	EditText eventTitle;
	EditText phoneNumber;
	EditText website;
	EditText amount;
	EditText description;
	EditText categoryName;
	Context context;
	/**
	 * True only when the "_id" extra matched a stored template; it selects update instead of
	 * insert in saveTemplate and the Duplicate behaviour of the second button, and it decides
	 * whether the delete overflow menu is built.
	 */
	boolean is_update = false;
	/**
	 * Overflow popup holding the delete entry; created only in edit mode and dismissed from
	 * onItemClick.
	 */
	PopupWindow popupWindowDogs;
	/**
	 * Popup entries, each in the form "label::id", where the part after "::" becomes the row's tag
	 * and is parsed back in onItemClick.
	 */
	String[] popUpContents;
	private Resources resources;
	TableRow eventDateRow;
	/**
	 * Kept as a field because the category dialog's click listener rescans this cursor to find the
	 * clicked row's name.
	 */
	Cursor allCategoriesCursor;

	/**
	 * _id of the template being edited; appended to the intent's data URI for both update and
	 * delete.
	 */
	long eventId;
	/**
	 * Zero until a category is loaded or picked; saveTemplate stores whatever value it holds in
	 * CATERGORY_ID.
	 */
	long categoryId = 0;
	Button backButton;
	/**
	 * Locale decimal separator as a String, used to swap between the "." form that is stored and
	 * parsed and the form shown in the amount field.
	 */
	String decimalSeparator = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any exception here is swallowed, so onCreate goes on with the window's default layout.
		try {
			EdgeToEdge.enable(AddTemplate.this);
		} catch (Exception e) {

		}

		// Passing false for both bars asks for light-coloured bar icons, meant to sit on the dark
		// header and background.
		final WindowInsetsControllerCompat windowInsetsControllerCompat =
				WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		windowInsetsControllerCompat.setAppearanceLightStatusBars(false);
		windowInsetsControllerCompat.setAppearanceLightNavigationBars(false);

		// Runs only above API 28, where setNavigationBarContrastEnforced exists; it stops the
		// system from adding a scrim behind the navigation bar.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.P) {
			getWindow().setNavigationBarContrastEnforced(false);
		}

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
			// Let the content extend into the display cutout on the short edges
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		// The theme is read and set before super.onCreate and setContentView, because a theme has
		// to be in place before any view is inflated for it to take effect.
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		if (isDarkTheme)
			setTheme(R.style.AppThemeDark);

		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());

		setContentView(R.layout.add_event);
		Intent intent = getIntent();
		// Gives the intent a base URI so the edit, update and delete paths can append eventId to
		// getIntent().getData() even when the caller sent no data.
		if (intent.getData() == null) {
			intent.setData(Template.CONTENT_URI);
		}

		context = this;

		resources = getResources();

		decimalSeparator = "" + new DecimalFormatSymbols().getDecimalSeparator();// +" is important to create string

		TextView title = ((TextView) findViewById(R.id.title));

		title.setText(R.string.templates);
		Utils.setTitleFont(title, context);

		// The shared header's add and recursive buttons are hidden; the add view is shown again
		// later as the overflow button, but only in edit mode.
		Button recursiveIcon = (Button) findViewById(R.id.recursive_icon);
		((Button) findViewById(R.id.add)).setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);

		// The header's style button doubles as a back button that just finishes the activity when
		// the preference enables it.
		backButton = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}

		(findViewById(R.id.emitted_row)).setVisibility(View.GONE);
		(findViewById(R.id.due_row)).setVisibility(View.GONE);
		(findViewById(R.id.extra_fields_layout)).setVisibility(View.VISIBLE);
		(findViewById(R.id.phone_number_row)).setVisibility(View.GONE);
		(findViewById(R.id.web_site_row)).setVisibility(View.GONE);
		(findViewById(R.id.autopay_row)).setVisibility(View.GONE);
		(findViewById(R.id.disable_date_row)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.event_date_textview)).setText("");

		eventDateRow = (TableRow) findViewById(R.id.event_date_row);
		eventTitle = (EditText) findViewById(R.id.event_title);
		date = (EditText) findViewById(R.id.event_date);
		phoneNumber = (EditText) findViewById(R.id.phone_number);

		phoneIcon = (ImageView) findViewById(R.id.phone_icon);
		website = (EditText) findViewById(R.id.website);
		webIcon = (ImageView) findViewById(R.id.web_icon);

		categoryName = (EditText) findViewById(R.id.category_name);
		categoryIcon = (ImageView) findViewById(R.id.category_icon);
		// A new template starts with the "no category" label while categoryId stays 0 until a
		// category is loaded or chosen.
		categoryName.setText(R.string.entry_list_no_category);

		// The name field and its icon both open the same category picker dialog.
		categoryName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoriesList();
			}
		});

		categoryIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCategoriesList();
			}
		});
		phoneIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only a non-blank, trimmed number starts the dialer; an empty field makes the
				// icon do nothing.
				if (phoneNumber.getText().toString().trim().length() > 0) {
					try {
						String tel = phoneNumber.getText().toString().trim();
						Intent dialIntent = new Intent(Intent.ACTION_DIAL);
						// The number is URI-encoded so characters such as '#' or spaces survive
						// inside the tel: URI.
						dialIntent.setData(Uri.parse("tel:" + Uri.encode(tel)));
						dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(dialIntent);

					} catch (Exception e) {

						// Starting the dial activity throws when nothing can handle ACTION_DIAL,
						// which the catch turns into a toast.
						Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		webIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (website.getText().toString().trim().length() > 0) {
					String address = website.getText().toString().trim();
					String uri = "";
					if (!(address.startsWith("https://") || address.startsWith("http://"))) {
						uri = "http://" + address;
					} else {
						uri = address;
					}
					Intent webIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri));
					startActivity(webIntent);
				}
			}
		});
		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);
		// The amount icon opens the calculator, whose result arrives in onActivityResult.
		amountIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalculator();
			}
		});
		description = (EditText) findViewById(R.id.description);
		remindBefore = (Spinner) findViewById(R.id.remind);

		// Positions 0 to 6 here match the reminder mapping used when loading (no reminder, same
		// day, one to four days, week); saveTemplate matches by label text instead of position.
		ArrayList<String> remindList = new ArrayList<String>();
		remindList.add(resources.getString(R.string.no_reminder));
		remindList.add(resources.getString(R.string.remind_before_same_day));
		remindList.add(resources.getString(R.string.remind_before_one_day));
		remindList.add(resources.getString(R.string.remind_before_two_days));
		remindList.add(resources.getString(R.string.remind_before_three_days));
		remindList.add(resources.getString(R.string.remind_before_four_days));
		remindList.add(resources.getString(R.string.remind_before_week));

		ArrayAdapter<String> remindAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				remindList);
		remindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		remindBefore.setAdapter(remindAdapter);


		(findViewById(R.id.event_done_row)).setVisibility(View.GONE);

		save = (Button) findViewById(R.id.save);
		saveAndNew = (Button) findViewById(R.id.saveandnew);
		cancel = (Button) findViewById(R.id.cancel);
		extraFields = (Button) findViewById(R.id.extra_fields);
		extraFields.setText(R.string.show_extra_fields);

		final Calendar cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);

		priority = (Spinner) findViewById(R.id.priority);

		ArrayList<String> priorityList = new ArrayList<String>();
		priorityList.add(resources.getString(R.string.priority_high));
		priorityList.add(resources.getString(R.string.priority_normal));
		priorityList.add(resources.getString(R.string.priority_low));

		// Colours each drop-down row by position, so the colours only line up while the list stays
		// in high, normal, low order.
		ArrayAdapter<String> priorityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				priorityList) {
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				CheckedTextView tv = (CheckedTextView) view;
				if (tv != null) {

					if (position == 0) {
						tv.setTextColor(resources.getColor(R.color.priority_high));
					} else if (position == 1) {

						tv.setTextColor(resources.getColor(R.color.priority_normal));

					} else if (position == 2) {
						tv.setTextColor(resources.getColor(R.color.priority_low));
					}
				}
				return view;
			}
		};
		priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		priority.setAdapter(priorityAdapter);
		// Position 1 is "normal", the default priority for a new template.
		priority.setSelection(1);

		status = (Spinner) findViewById(R.id.task_status);

		ArrayList<String> statusList = new ArrayList<String>();
		statusList.add(resources.getString(R.string.unpaid));
		statusList.add(resources.getString(R.string.paid));

		ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				statusList);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		status.setAdapter(statusAdapter);

		status.setSelection(0);

		type = (Spinner) findViewById(R.id.type);

		ArrayList<String> typeList = new ArrayList<String>();
		typeList.add(resources.getString(R.string.expense));
		typeList.add(resources.getString(R.string.income));

		// Colours the drop-down rows by position: 0 (expense) gets the payable colour and 1
		// (income) the receivable colour.
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeList) {
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				CheckedTextView tv = (CheckedTextView) view;
				if (tv != null) {

					if (position == 0) {
						tv.setTextColor(resources.getColor(R.color.payable));
					} else if (position == 1) {
						tv.setTextColor(resources.getColor(R.color.receivable));
					}
				}
				return view;
			}
		};
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		type.setAdapter(typeAdapter);

		type.setSelection(0);

		// Position 0 means "yes" and 1 "no"; saveTemplate compares the selected label with the yes
		// string to pick the stored DATE_VISIBILITY value.
		dateEnableDisable = (Spinner) findViewById(R.id.disable_date);

		ArrayList<String> disable_yesNoList = new ArrayList<String>();
		disable_yesNoList.add(resources.getString(R.string.yes));
		disable_yesNoList.add(resources.getString(R.string.no));

		ArrayAdapter<String> disable_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				disable_yesNoList);
		disable_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateEnableDisable.setAdapter(disable_adapter);
		dateEnableDisable.setSelection(0);// yes
		// Shows the event date row only while "yes" is selected; in dark theme UpdateTheme
		// replaces this listener with one that does the same and also recolours the text.
		dateEnableDisable.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				if (position == 0) {// yes
					eventDateRow.setVisibility(View.VISIBLE);
				} else {// no
					eventDateRow.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The "_id" extra is read as a String and placed into the selection, so at most the row
		// with that _id is returned; with no match the form stays in new-entry mode.
		if (intent.hasExtra("_id")) {
			String where = "_id" + " = " + getIntent().getStringExtra("_id");
			Cursor query = managedQuery(getIntent().getData(), Templates.PROJECTION, where, null,
					Template.DEFAULT_SORT_ORDER);
			// if cursor is not empty
			if (query.getCount() > 0) {
				query.moveToFirst();
				// Edit mode is switched on only after a row was found, so a stale or unknown id
				// leads to an insert on save.
				is_update = true;
				eventId = query.getLong(query.getColumnIndex("_id"));

				eventTitle.setText(query.getString(query.getColumnIndex(Template.TITLE)));

				// The stored event date is a single long that DateSerializer splits into the year,
				// month and day fields the date picker is seeded with.
				DateSerializer date = new DateSerializer(query.getLong(query.getColumnIndex(Template.EVENT_DATE)));
				mYear = date.getYear();
				mMonth = date.getMonth();
				mDay = date.getDay();

				int priorityID = query.getInt(query.getColumnIndex(Template.PRIORITY_ID));
				int statusID = query.getInt(query.getColumnIndex(Template.STATUS));
				int typeID = query.getInt(query.getColumnIndex(Event.TYPE));

				// Unknown priority codes fall back to position 1 (normal), unknown status codes to
				// 0 (unpaid) and unknown type codes to 0 (expense).
				if (priorityID == Utils.PRIORITY_LEVEL_HIGH) {
					priority.setSelection(0);
				} else if (priorityID == Utils.PRIORITY_LEVEL_NORMAL) {
					priority.setSelection(1);
				} else if (priorityID == Utils.PRIORITY_LEVEL_LOW) {
					priority.setSelection(2);
				} else {
					priority.setSelection(1);
				}
				if (statusID == Utils.TASK_STATE_UNPAID) {
					status.setSelection(0);
				} else if (statusID == Utils.TASK_STATE_PAID) {
					status.setSelection(1);
				} else {
					status.setSelection(0);
				}

				if (typeID == Utils.TYPE_PAYABLE) {
					type.setSelection(0);
				} else if (typeID == Utils.TYPE_RECEIVABLE) {
					type.setSelection(1);
				} else {
					type.setSelection(0);//expense
				}
				// Any value other than DATE_VISIBILITY_YES selects "no", which through the spinner
				// listener hides the date row.
				int disableDate = query.getInt(query.getColumnIndex(Template.DATE_VISIBILITY));

				if (disableDate == Utils.DATE_VISIBILITY_YES) {
					dateEnableDisable.setSelection(0);//yes
				} else {
					dateEnableDisable.setSelection(1);//no
				}

				// The category name is looked up separately; if no category row has this id the
				// label keeps its "no category" text while categoryId keeps the stored id.
				categoryId = query.getLong(query.getColumnIndex(Event.CATERGORY_ID));
				String where1 = "_id" + "=" + categoryId;
				Cursor c = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, where1, null,
						Category.DEFAULT_SORT_ORDER);

				if (c.getCount() > 0) {
					c.moveToFirst();
					categoryName.setText(c.getString(c.getColumnIndex(Category.CATERGORY_NAME)));				
				}

				// The pattern keeps at most three fraction digits and drops trailing zeros, with
				// no grouping, e.g. 12.50 shows as "12.5" and 1234.5678 as "1234.568".
				double dAmount = query.getDouble(query.getColumnIndex(Template.AMOUNT));
				DecimalFormat df2 = new DecimalFormat("###.###");
				String value = (df2.format(dAmount) + "");

				// Any "." in the formatted text is replaced with the locale separator, so with a
				// comma separator "12.5" would show as "12,5".
				amount.setText(value.replace(".", decimalSeparator));

				description.setText(query.getString(query.getColumnIndex(Template.DESCRIPTION)));
				int reminder = query.getInt(query.getColumnIndex(Template.REMIND_BEFORE));
				// A reminder code outside these seven leaves the spinner on its current position,
				// which for a fresh form is 0 (no reminder).
				if (reminder == Utils.REMINDER_BEFORE_NO_REMINDER) {
					remindBefore.setSelection(0);// no remind
				} else if (reminder == Utils.REMINDER_BEFORE_SAME_DAY) {
					remindBefore.setSelection(1);// on same day
				} else if (reminder == Utils.REMINDER_BEFORE_ONE_DAY) {
					remindBefore.setSelection(2);// one day
				} else if (reminder == Utils.REMINDER_BEFORE_TWO_DAYS) {
					remindBefore.setSelection(3);// 2 days
				} else if (reminder == Utils.REMINDER_BEFORE_THREE_DAY) {
					remindBefore.setSelection(4);// 3 days
				} else if (reminder == Utils.REMINDER_BEFORE_FOUR_DAYS) {
					remindBefore.setSelection(5);// 4 days
				} else if (reminder == Utils.REMINDER_BEFORE_WEEK) {
					remindBefore.setSelection(6);// 1 week
				}

				phoneNumber.setText(query.getString(query.getColumnIndex(Event.PHONE_NUMBER)));
				website.setText(query.getString(query.getColumnIndex(Event.WEBSITE)));
				// Phone and website rows are shown and the toggle relabelled only when either
				// stored value is non-blank, so empty extras stay collapsed.
				if (phoneNumber.getText().toString().trim().length() > 0
						|| website.getText().toString().trim().length() > 0) {
					(findViewById(R.id.phone_number_row)).setVisibility(View.VISIBLE);
					(findViewById(R.id.web_site_row)).setVisibility(View.VISIBLE);
					extraFields.setText(R.string.hide_extra_fields);

				}
				// In edit mode the two buttons become Update and Duplicate; the Duplicate click
				// handler relies on is_update to know which mode it is in.
				save.setText(resources.getString(R.string.update));
				saveAndNew.setText(resources.getString(R.string.duplicate));
			}
		}

		// Runs after the template load, so a bill named by COPY_FROM_BILL overwrites any fields it
		// also sets.
		checkIntentAndUpdate();

		// A category passed by the caller overrides any category loaded from a template or copied
		// bill, both the label and categoryId.
		if (intent.hasExtra(Event.CATERGORY_ID)) {
			String where1 = "_id" + "=" + getIntent().getStringExtra(Event.CATERGORY_ID);
			Cursor c = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, where1, null,
					Category.DEFAULT_SORT_ORDER);

			if (c.getCount() > 0) {
				c.moveToFirst();
				categoryName.setText(c.getString(c.getColumnIndex(Category.CATERGORY_NAME)));
				categoryId = c.getLong(c.getColumnIndex("_id"));
			}
		}

		// The date extra must be a numeric String holding a serialized date; Long.parseLong throws
		// otherwise. It overrides any date loaded earlier.
		if (intent.hasExtra("date")) {
			long v = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer date = new DateSerializer(v);
			mYear = date.getYear();
			mMonth = date.getMonth();
			mDay = date.getDay();
		}

		// The picker opens on the current field values and reports back through dateSetListener.
		date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context, dateSetListener, mYear, mMonth, mDay).show();
			}
		});
		// The activity closes only when saving succeeds; a validation failure leaves it open with
		// a toast shown.
		this.save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_update) {
					if (updateTemplate() == true) {
						finish();
					}
				} else {
					if (saveTemplate() == true) {
						finish();
					}
				}

			}
		});
		// In edit mode this first press only switches the form to new-entry mode and restores the
		// Save labels, so the next Save inserts a copy; in new mode it saves, closes and opens a
		// fresh empty form.
		this.saveAndNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_update) {
					is_update = false;

					save.setText(R.string.save);
					saveAndNew.setText(R.string.saveandnew);
				} else {
					if (saveTemplate() == true) {

						finish();
						Intent addTemplateIntent = new Intent(getBaseContext(), AddTemplate.class);
						startActivity(addTemplateIntent);

					}
				}
			}
		});
		this.cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		(findViewById(R.id.template)).setVisibility(View.GONE);
		// isShown on the phone row decides the direction; opening the rows also moves focus to the
		// phone field.
		this.extraFields.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((findViewById(R.id.phone_number_row)).isShown()) {
					(findViewById(R.id.phone_number_row)).setVisibility(View.GONE);
					(findViewById(R.id.web_site_row)).setVisibility(View.GONE);
					extraFields.setText(R.string.show_extra_fields);

				} else {
					(findViewById(R.id.phone_number_row)).setVisibility(View.VISIBLE);
					(findViewById(R.id.web_site_row)).setVisibility(View.VISIBLE);
					phoneNumber.requestFocus();
					extraFields.setText(R.string.hide_extra_fields);

				}
			}
		});

		/* display the current date */
		updateDate();

		// The delete overflow menu exists only for an existing template, since deletion needs
		// eventId.
		if (is_update == true) {

			List<String> list = new ArrayList<String>();
			// Builds an entry such as the localized delete label, then "::", then the decimal
			// resource id of R.string.delete, which onItemClick compares against.
			String delete = getString(R.string.delete) + "::" + R.string.delete;
			list.add(delete);

			popUpContents = new String[list.size()];
			list.toArray(popUpContents);
			popupWindowDogs = popupWindowDogs();

			TextView add = (TextView) findViewById(R.id.add);
			add.setBackgroundResource(R.drawable.ic_action_overflow);

			add.setVisibility(View.VISIBLE);

			add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Anchors the popup under the overflow button, shifted one pixel to the left.
					popupWindowDogs.showAsDropDown(v, -1, 0);

				}
			});

		}
		
		// Called after every listener is set so that, in dark theme, its spinner listeners replace
		// the earlier ones.
		UpdateTheme();
		applyDisplayCutouts();
	}
	/**
	 * Pads the views so content clears the system bars and display cutout under edge-to-edge
	 * drawing.
	 */
	private void applyDisplayCutouts() {
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
			// Combines system bar and cutout insets, so each side gets the larger of the two.
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			// Apply the insets paddings to the header view.
			v.setPadding(insets.left, insets.top, insets.right, 0);
			findViewById(R.id.table_layout).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.footer).setPadding(insets.left, 0, insets.right, 0);
			// Only the outer layout gets bottom padding, lifting the footer buttons above the
			// navigation bar; the insets are returned unchanged.
			findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);
			return windowInsets;
		});
	}
	/**
	 * Set in onCreate before the theme is applied and read by UpdateTheme and showCategoriesList.
	 */
	boolean isDarkTheme = false;

	/**
	 * Does nothing in the light theme; in dark theme it recolours backgrounds, labels, fields,
	 * icons and buttons from the stored DarkTheme.
	 */
	void UpdateTheme() {
		if (!isDarkTheme)
			return;

		DarkTheme darkTheme = Preferences.getDarkTheme(context);
		((RelativeLayout) findViewById(R.id.main_layout)).setBackgroundColor(darkTheme.getBackgroundColor());
		((LinearLayout) findViewById(R.id.header)).setBackgroundColor(darkTheme.getHeaderColor());
		(findViewById(R.id.drop_shadow_view)).setBackgroundColor(darkTheme.getBackgroundColor());

		((RelativeLayout) findViewById(R.id.footer)).setBackgroundColor(darkTheme.getBackgroundColor());

		((TextView) findViewById(R.id.name_textview)).setTextColor(darkTheme.getTextColor());
		((TextView) findViewById(R.id.event_date_textview)).setTextColor(darkTheme.getTextColor());
		((TextView) findViewById(R.id.category_textview)).setTextColor(darkTheme.getTextColor());

		((TextView) findViewById(R.id.amount_textview)).setTextColor(darkTheme.getTextColor());

		((TextView) findViewById(R.id.status_textview)).setTextColor(darkTheme.getTextColor());
		((TextView) findViewById(R.id.disable_date_view)).setTextColor(darkTheme.getTextColor());

		((TextView) findViewById(R.id.priority_textview)).setTextColor(darkTheme.getTextColor());
		((TextView) findViewById(R.id.status_textview)).setTextColor(darkTheme.getTextColor());

		((TextView) findViewById(R.id.event_done_date_textview)).setTextColor(darkTheme.getTextColor());
		((TextView) findViewById(R.id.type_textview)).setTextColor(darkTheme.getTextColor());
		((TextView) findViewById(R.id.repeat_textview)).setTextColor(darkTheme.getTextColor());
		((TextView) findViewById(R.id.emitteddate_textview)).setTextColor(darkTheme.getTextColor());

		((TextView) findViewById(R.id.duedate_textview)).setTextColor(darkTheme.getTextColor());
		((TextView) findViewById(R.id.reminder_textview)).setTextColor(darkTheme.getTextColor());
		((TextView) findViewById(R.id.phone_textview)).setTextColor(darkTheme.getTextColor());
		((TextView) findViewById(R.id.website_textview)).setTextColor(darkTheme.getTextColor());
		((TextView) findViewById(R.id.auto_pay_textview)).setTextColor(darkTheme.getTextColor());
		((TextView) findViewById(R.id.description_textview)).setTextColor(darkTheme.getTextColor());

		amountIcon.setImageResource(R.drawable.calc_icon_dark);
		categoryIcon.setImageResource(R.drawable.category_icon_dark);

		phoneIcon.setImageResource(R.drawable.phone_icon_dark);
		webIcon.setImageResource(R.drawable.website_dark);

		eventTitle.setTextColor(darkTheme.getTextColor());
		date.setTextColor(darkTheme.getTextColor());
		description.setTextColor(darkTheme.getTextColor());
		categoryName.setTextColor(darkTheme.getTextColor());
		amount.setTextColor(darkTheme.getTextColor());

		phoneNumber.setTextColor(darkTheme.getTextColor());
		website.setTextColor(darkTheme.getTextColor());

		// SRC_IN keeps each background's shape but paints it in the filter colour, so field and
		// spinner underlines take the dark theme's text colour.
		PorterDuffColorFilter borderColorFilter = new PorterDuffColorFilter(darkTheme.getTextColor(),
				PorterDuff.Mode.SRC_IN);
		eventTitle.getBackground().setColorFilter(borderColorFilter);
		date.getBackground().setColorFilter(borderColorFilter);
		description.getBackground().setColorFilter(borderColorFilter);
		categoryName.getBackground().setColorFilter(borderColorFilter);
		amount.getBackground().setColorFilter(borderColorFilter);
		phoneNumber.getBackground().setColorFilter(borderColorFilter);
		website.getBackground().setColorFilter(borderColorFilter);

		status.getBackground().setColorFilter(borderColorFilter);

		priority.getBackground().setColorFilter(borderColorFilter);

		remindBefore.getBackground().setColorFilter(borderColorFilter);

		type.getBackground().setColorFilter(borderColorFilter);

		dateEnableDisable.getBackground().setColorFilter(borderColorFilter);

		// Action buttons are tinted with the header colour and get the main button text colour.
		PorterDuffColorFilter saveButtonFilter = new PorterDuffColorFilter(darkTheme.getHeaderColor(),
				PorterDuff.Mode.SRC_IN);
		save.getBackground().setColorFilter(saveButtonFilter);
		saveAndNew.getBackground().setColorFilter(saveButtonFilter);

		cancel.getBackground().setColorFilter(saveButtonFilter);
		extraFields.getBackground().setColorFilter(saveButtonFilter);

		save.setTextColor(darkTheme.getMainButtonTextColor());
		saveAndNew.setTextColor(darkTheme.getMainButtonTextColor());
		cancel.setTextColor(darkTheme.getMainButtonTextColor());
		extraFields.setTextColor(darkTheme.getMainButtonTextColor());

		backButton.setBackgroundResource(darkTheme.getBackArrow());

		// Recolours the selected spinner text on each selection, since the platform's spinner item
		// layout keeps its own colour otherwise.
		priority.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The selected view can be null, for example before the spinner has laid out, so
				// the recolouring is skipped then.
				if (view == null)
					return;

				TextView v = (TextView) view;
				v.setTextColor(darkTheme.getTextColor());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		status.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (view == null)
					return;

				TextView v = (TextView) view;
				v.setTextColor(darkTheme.getTextColor());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		remindBefore.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (view == null)
					return;

				TextView v = (TextView) view;
				v.setTextColor(darkTheme.getTextColor());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		type.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (view == null)
					return;

				TextView v = (TextView) view;
				v.setTextColor(darkTheme.getTextColor());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		dateEnableDisable.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// This listener replaces the one from onCreate, so it also shows the date row for
				// "yes" (position 0) and hides it for "no".
				eventDateRow.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
				if (view == null)
					return;

				TextView v = (TextView) view;
				v.setTextColor(darkTheme.getTextColor());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Opens the calculator with the current amount, if any, as a "."-based string; the response
	 * comes back to onActivityResult under Utils.CALC_REQUEST.
	 */
	private void showCalculator() {
		Intent calculatorIntent = new Intent(context, Calculator.class);
		calculatorIntent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		if (amount.getText().toString().length() > 0) {
			// The locale separator is swapped for ".", e.g. "12,5" is sent as "12.5" with a comma
			// separator.
			String str = "" + amount.getText().toString().replace(decimalSeparator, ".");
			calculatorIntent.putExtra(Event.AMOUNT, str);
		}
		startActivityForResult(calculatorIntent, Utils.CALC_REQUEST);

	}

	/**
	 * Only a calculator response is handled; its "value" extra is a "."-based number converted to
	 * the locale separator for display.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
			String result = (String) data.getExtras().get("value");
			amount.setText(result.replace(".", decimalSeparator));
		}
	}

	/**
	 * Shows the day, the month's short name from Utils and the year, separated by two spaces;
	 * mMonth is zero-based as Calendar keeps it.
	 */
	private void updateDate() {
		String monthName = Utils.getMonthShortName((mMonth), context);
		date.setText(new StringBuilder().append(mDay).append("  ").append(monthName).append("  ").append(mYear)
				.append(""));
	}

	/**
	 * Stores the picked date in the shared fields that saveTemplate reads, then refreshes the text
	 * field.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();
		}
	};

	/**
	 * Shows every category in a dialog; picking one sets the category label and categoryId, while
	 * the add button opens AddCategory.
	 */
	protected void showCategoriesList() {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout is inflated with this activity's list_layout view as root if it exists; the
		// dialog then hosts the returned view.
		final View layout = inflater.inflate(R.layout.list_layout, (ViewGroup) findViewById(R.id.list_layout));
		AdView mAdView = layout.findViewById(R.id.adView);
		// The ad view and the header's add and recursive buttons are hidden because the list is
		// shown as a picker.
		mAdView.setVisibility(View.GONE);
		Button addButton = layout.findViewById(R.id.add);
		Button recursiveIcon = layout.findViewById(R.id.recursive_icon);
		addButton.setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setView(layout);
		final Dialog dialog = dialogBuilder.create();

		final Button backButton = (Button) layout.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(this.context)) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}

		ListView list = (ListView) layout.findViewById(R.id.list);
		String[] fromFieldNames = new String[] {

				Category.CATERGORY_NAME };

		int[] toViewIDs = new int[] { android.R.id.text1, android.R.id.text2

		};

		// Queries all categories in their default sort order and stores the cursor in the field
		// the click listener reads.
		allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);

		allCategoriesCursor.moveToFirst();
		SimpleCursorAdapter myAdapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item,
				allCategoriesCursor, fromFieldNames, toViewIDs);
		list.setAdapter(myAdapter);
		list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		list.setDividerHeight(1);

		// The id passed here is the row's _id column, which a cursor adapter reports as the item
		// id.
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				allCategoriesCursor.moveToFirst();

				// Walks the cursor from its first row until the _id matches; without a match
				// neither the label nor categoryId changes.
				for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
					long currentId = allCategoriesCursor
							.getLong(allCategoriesCursor.getColumnIndex("_id"));
					if (id == currentId) {

						categoryName
								.setText(allCategoriesCursor.getString(
										allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
						categoryId = currentId;
						break;
					}
					allCategoriesCursor.moveToNext();
				}

				// The dialog closes after any click, whether or not a match was found.
				dialog.dismiss();
			}
		});
		TextView categories_list = (TextView) layout.findViewById(R.id.title);
		categories_list.setText(R.string.categories);
		Utils.setTitleFont(categories_list, context);

		final Button addToTheList = (Button) layout.findViewById(R.id.add_to_list);
		addToTheList.setText(R.string.add_category);

		addToTheList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addCategoryIntent = new Intent(context, AddCategory.class);
				startActivity(addCategoryIntent);
			}
		});

		// Dark theme recolours the dialog's layouts, back arrow, add button and list divider.
		if (isDarkTheme) {

			DarkTheme darkTheme = Preferences.getDarkTheme(context);

			((LinearLayout) layout.findViewById(R.id.list_layout))
					.setBackgroundColor(darkTheme.getBackgroundColor());
			((LinearLayout) layout.findViewById(R.id.header)).setBackgroundColor(darkTheme.getHeaderColor());
			(layout.findViewById(R.id.drop_shadow_view)).setBackgroundColor(Color.parseColor("#5b5a5a"));

			((RelativeLayout) layout.findViewById(R.id.container)).setBackgroundColor(Color.parseColor("#5b5a5a"));

			backButton.setBackgroundResource(darkTheme.getBackArrow());

			PorterDuffColorFilter saveButtonFilter = new PorterDuffColorFilter(darkTheme.getHeaderColor(),
					PorterDuff.Mode.SRC_IN);
			((LinearLayout) layout.findViewById(R.id.list_container))
					.setBackgroundResource(R.drawable.dark_rounded_corners);

			((Button) layout.findViewById(R.id.add_to_list)).getBackground()
					.setColorFilter(saveButtonFilter);
			// list divider

			list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_dark)));
			list.setDividerHeight(1);

		}

		myAdapter.notifyDataSetChanged();

		dialog.show();
	}

	/**
	 * Validates the name and amount, maps each spinner's selected label to its stored code, and
	 * inserts a new template or updates the edited one; returns false after showing a toast when
	 * validation fails.
	 */
	private boolean saveTemplate() {
		String name = eventTitle.getText().toString().trim();
		// A name that is empty after trimming blocks the save.
		if (name.length() == 0) {

			Toast.makeText(context, R.string.enter_name, Toast.LENGTH_SHORT).show();
			return false;
		}

		// Created before the values are built; its serialized date is written as CREATED_DATE on
		// both insert and update.
		DateSerializer currentDate = new DateSerializer();

		ContentValues map = new ContentValues();

		map.put(Template.TITLE, name);

		String amountText = amount.getText().toString();

		// A blank amount blocks the save, and so does one that Double.parseDouble rejects after
		// separator conversion.
		if (amountText.trim().equals("")) {

			Toast.makeText(context, R.string.enter_amount, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// With a comma separator "12,5" becomes "12.5", which parses; the text, not the parsed
			// double, is stored.
			amountText = amountText.replace(decimalSeparator, ".");
			try {
				Double.parseDouble(amountText);
			} catch (Exception e) {
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();

				return false;
			}
			map.put(Event.AMOUNT, amountText);
		}

		// The stored event date has hour and minute 0; the date is written even when the
		// date-visibility spinner says "no".
		DateSerializer ds = new DateSerializer(mYear, mMonth, mDay, 0, 0);
		map.put(Template.EVENT_DATE, ds.getSerializedDate());
		map.put(Event.CATERGORY_ID, categoryId);
		// Labels are matched against the same resource strings that filled the spinner; a label
		// that matches none falls back to normal priority, unpaid, expense or no reminder
		// respectively.
		String prio = priority.getSelectedItem().toString();

		if (prio.equals(resources.getString(R.string.priority_high))) {
			map.put(Template.PRIORITY_ID, Utils.PRIORITY_LEVEL_HIGH);
		} else if (prio.equals(resources.getString(R.string.priority_normal))) {
			map.put(Template.PRIORITY_ID, Utils.PRIORITY_LEVEL_NORMAL);
		} else if (prio.equals(resources.getString(R.string.priority_low))) {
			map.put(Template.PRIORITY_ID, Utils.PRIORITY_LEVEL_LOW);
		} else {
			map.put(Template.PRIORITY_ID, Utils.PRIORITY_LEVEL_NORMAL);
		}

		String stat = status.getSelectedItem().toString();
		if (stat.equals(resources.getString(R.string.unpaid))) {
			map.put(Event.STATUS, Utils.TASK_STATE_UNPAID);
		} else if (stat.equals(resources.getString(R.string.paid))) {
			map.put(Event.STATUS, Utils.TASK_STATE_PAID);
		} else {
			map.put(Event.STATUS, Utils.TASK_STATE_UNPAID);
		}

		String typeText = type.getSelectedItem().toString();
		if (typeText.equals(resources.getString(R.string.expense))) {
			map.put(Event.TYPE, Utils.TYPE_PAYABLE);
		} else if (typeText.equals(resources.getString(R.string.income))) {
			map.put(Event.TYPE, Utils.TYPE_RECEIVABLE);
		} else {
			map.put(Event.TYPE, Utils.TYPE_PAYABLE);
		}

		String remind = remindBefore.getSelectedItem().toString();
		if (remind.equals(resources.getString(R.string.no_reminder))) {
			map.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		} else if (remind.equals(resources.getString(R.string.remind_before_same_day))) {
			map.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
		} else if (remind.equals(resources.getString(R.string.remind_before_one_day))) {
			map.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_ONE_DAY);
		} else if (remind.equals(resources.getString(R.string.remind_before_two_days))) {
			map.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_TWO_DAYS);
		} else if (remind.equals(resources.getString(R.string.remind_before_three_days))) {
			map.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_THREE_DAY);
		} else if (remind.equals(resources.getString(R.string.remind_before_four_days))) {
			map.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_FOUR_DAYS);
		} else if (remind.equals(resources.getString(R.string.remind_before_week))) {
			map.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_WEEK);
		} else {
			map.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		}

		// Only the exact "yes" label stores DATE_VISIBILITY_YES; anything else stores
		// DATE_VISIBILITY_NO.
		if (dateEnableDisable.getSelectedItem().toString()
				.equals(resources.getString(R.string.yes))) {
			map.put(Template.DATE_VISIBILITY, Utils.DATE_VISIBILITY_YES);
		} else {
			map.put(Template.DATE_VISIBILITY, Utils.DATE_VISIBILITY_NO);
		}

		map.put(Template.DESCRIPTION, description.getText().toString().trim());

		map.put(Event.PHONE_NUMBER, phoneNumber.getText().toString().trim());
		map.put(Event.WEBSITE, website.getText().toString().trim());

		map.put(Template.CREATED_DATE, currentDate.getSerializedDate());

		// In edit mode the row at the intent's data URI plus eventId is updated; otherwise a new
		// row is inserted under Template.CONTENT_URI.
		if (is_update) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			getContentResolver().update(uri, map, null, null);
		} else {
			getContentResolver().insert(Template.CONTENT_URI, map);
		}

		return true;
	}

	/**
	 * Editing goes through saveTemplate too, which branches on is_update itself.
	 */
	private boolean updateTemplate() {
		return saveTemplate();
	}

	/**
	 * Builds the overflow popup as a plain ListView over popUpContents, with this activity
	 * handling clicks.
	 */
	public PopupWindow popupWindowDogs() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewDogs = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewDogs.setBackgroundColor(Color.parseColor("#f9f8f9"));
		listViewDogs.setDivider(new ColorDrawable(Color.parseColor("#f9f8f9")));

		// popUpContents has to be filled before this is called, since the adapter receives that
		// array.
		listViewDogs.setAdapter(dogsAdapter(popUpContents));

		// set the item click listener
		listViewDogs.setScrollingCacheEnabled(false);
		// Clicks on the list reach onItemClick of this activity.
		listViewDogs.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		// The width comes from Utils.GetDipsFromPixel with 160; the height wraps the list.
		popupWindow.setWidth(Utils.GetDipsFromPixel(160, getResources()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);

		return popupWindow;
	}

	// the data to show
	private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {

		// Wraps the "label::id" entries; each row shows the label and carries the id as its tag.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				dogsArray) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// setting the ID and text for every items in the list
				String item = getItem(position);
				// An entry without "::" would make itemArr[1] throw
				// ArrayIndexOutOfBoundsException.
				String[] itemArr = item.split("::");
				String text = itemArr[0];
				String id = itemArr[1];

				// visual settings for the list item
				TextView listItem = new TextView(AddTemplate.this);

				listItem.setText(text);
				// The tag is the id part, read back by onItemClick to tell which entry was picked.
				listItem.setTag(id);
				listItem.setTextSize(16);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.parseColor("#3f3f3f"));

				return listItem;
			}
		};

		return adapter;
	}

	/**
	 * Handles the overflow popup: it fades the clicked row, dismisses the popup and, for the
	 * delete entry, deletes the template and closes the activity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are TextViews created with AddTemplate.this as their context, so the cast yields
		// this activity.
		AddTemplate addTemplate = (AddTemplate) view.getContext();

		// animation step 1 : fade in the selected view
		Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		// A 10 ms fade gives only a brief flash before the popup closes.
		fadeIn.setDuration(10);
		view.startAnimation(fadeIn);
		// step 2 : close the pop up window
		addTemplate.popupWindowDogs.dismiss();

		// The tag holds the resource id as text; parsing it and comparing with R.string.delete
		// picks out the delete entry.
		if (Integer.parseInt(((TextView) view).getTag().toString()) == R.string.delete) {
			// delete the template from the database

			Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			// Deletes the row at the intent's data URI plus eventId, the same URI an update would
			// use.
			getContentResolver().delete(uri, null, null);

			// The activity closes right after the delete.
			finish();

		}

	}

	/**
	 * Fills the form from the bill whose _id is in the Utils.COPY_FROM_BILL extra, using Event
	 * columns in place of Template ones; nothing happens without that extra or a matching row.
	 */
	private void checkIntentAndUpdate() {

		/* Fill the fields from a bill to copy */
		if (getIntent().hasExtra(Utils.COPY_FROM_BILL)) {

			// As with the template lookup, the extra is read as a String and placed into the
			// selection so it matches one _id.
			String where = "_id" + " = " + getIntent().getStringExtra(Utils.COPY_FROM_BILL);
			Cursor query = context.getContentResolver().query(Event.CONTENT_URI,
					CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);
			// The cursor is handed to the activity's managed cursor list, tying it to the activity
			// lifecycle.
			startManagingCursor(query);
			if (query.getCount() > 0) {
				query.moveToFirst();
				eventTitle.setText(query.getString(query.getColumnIndex(Event.TITLE)));

				DateSerializer date = new DateSerializer(query.getLong(query.getColumnIndex(Event.EVENT_DATE)));
				mYear = date.getYear();
				mMonth = date.getMonth();
				mDay = date.getDay();

				int priorityID = query.getInt(query.getColumnIndex(Event.PRIORITY_ID));
				int statusID = query.getInt(query.getColumnIndex(Event.STATUS));
				int typeID = query.getInt(query.getColumnIndex(Event.TYPE));

				// A priority of zero or less leaves the current selection untouched, normal unless
				// a template load chose another.
				if (priorityID > 0) {
					if (priorityID == Utils.PRIORITY_LEVEL_HIGH) {
						priority.setSelection(0);
					} else if (priorityID == Utils.PRIORITY_LEVEL_NORMAL) {
						priority.setSelection(1);
					} else if (priorityID == Utils.PRIORITY_LEVEL_LOW) {
						priority.setSelection(2);
					} else {
						priority.setSelection(1);
					}
				}

				if (statusID == Utils.TASK_STATE_UNPAID) {
					status.setSelection(0);
				} else if (statusID == Utils.TASK_STATE_PAID) {
					status.setSelection(1);
				} else {
					status.setSelection(0);
				}

				if (typeID == Utils.TYPE_PAYABLE) {
					type.setSelection(0);
				} else if (typeID == Utils.TYPE_RECEIVABLE) {
					type.setSelection(1);
				} else {
					type.setSelection(0);//expense
				}

				// The copied bill's category replaces categoryId; the label changes only if that
				// category row exists.
				categoryId = query.getLong(query.getColumnIndex(Event.CATERGORY_ID));
				String where1 = "_id" + "=" + categoryId;
				Cursor c = context.getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION,
						where1, null, Category.DEFAULT_SORT_ORDER);
				startManagingCursor(c);

				if (c.getCount() > 0) {
					c.moveToFirst();
					categoryName.setText(c.getString(c.getColumnIndex(Category.CATERGORY_NAME)));
				}
				// The category cursor is only needed for the name, so it is released from
				// management and closed at once.
				stopManagingCursor(c);
				try {
					c.close();
				} catch (Exception e) {
				}

				// Formatted the same way as a template amount: at most three fraction digits, no
				// trailing zeros, "." swapped for the locale separator.
				double dAmount = query.getDouble(query.getColumnIndex(Event.AMOUNT));
				DecimalFormat df2 = new DecimalFormat("###.###");
				String value = (df2.format(dAmount) + "");

				amount.setText(value.replace(".", decimalSeparator));
				description.setText(query.getString(query.getColumnIndex(Event.DESCRIPTION)));
				int reminder = query.getInt(query.getColumnIndex(Event.REMIND_BEFORE));
				if (reminder == Utils.REMINDER_BEFORE_NO_REMINDER) {
					remindBefore.setSelection(0);// no remind
				} else if (reminder == Utils.REMINDER_BEFORE_SAME_DAY) {
					remindBefore.setSelection(1);// on same day
				} else if (reminder == Utils.REMINDER_BEFORE_ONE_DAY) {
					remindBefore.setSelection(2);// one day
				} else if (reminder == Utils.REMINDER_BEFORE_TWO_DAYS) {
					remindBefore.setSelection(3);// 2 days
				} else if (reminder == Utils.REMINDER_BEFORE_THREE_DAY) {
					remindBefore.setSelection(4);// 3 days
				} else if (reminder == Utils.REMINDER_BEFORE_FOUR_DAYS) {
					remindBefore.setSelection(5);// 4 days
				} else if (reminder == Utils.REMINDER_BEFORE_WEEK) {
					remindBefore.setSelection(6);// 1 week
				}
				phoneNumber.setText(query.getString(query.getColumnIndex(Event.PHONE_NUMBER)));
				website.setText(query.getString(query.getColumnIndex(Event.WEBSITE)));

				// As with a loaded template, the extra rows open only when the copied phone or
				// website is non-blank, and focus moves to the phone field.
				if (phoneNumber.getText().toString().trim().length() > 0
						|| website.getText().toString().trim().length() > 0) {
					(findViewById(R.id.phone_number_row)).setVisibility(View.VISIBLE);
					(findViewById(R.id.web_site_row)).setVisibility(View.VISIBLE);
					phoneNumber.requestFocus();
					
					extraFields.setText(R.string.hide_extra_fields);

				}
			}

		}
	}

}
