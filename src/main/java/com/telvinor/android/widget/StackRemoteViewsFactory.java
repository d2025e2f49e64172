/*
 * Supplies the rows of a home-screen collection widget from a content-provider cursor of saved
 * favorites. onDataSetChanged closes any previous cursor, re-queries the provider into the shared
 * mCursor and then toggles the widget's empty-state view. getCount and getViewAt both read that
 * cursor. Each row deserializes a favorite from the "fav" column, picks one of three item layouts
 * from the widget width, fills in text, stars and a logo downloaded from its URL, and attaches a
 * fill-in intent carrying the favorite's fields. onDestroy closes the cursor.
 */
package com.telvinor.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.telvinor.android.R;
import com.telvinor.android.data.Favorite;
import com.telvinor.android.repositories.config.country.CountryConfigurationsKt;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The factory that provide data to the {@link RestaurantWidgetProvider}
 */

public class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
  private Context mContext;
  private Cursor mCursor;
  /**
   * Holds INVALID_APPWIDGET_ID when the intent has no widget id extra; it is the key for looking
   * up the widget's width and outer layout.
   */
  private int widgetId;

  public StackRemoteViewsFactory(Context context, Intent intent) {
    mContext = context;
    widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID);
  }

  @Override public void onCreate() {
  }

  @Override public void onDestroy() {
    // The cursor is still null if onDataSetChanged never ran.
    if (mCursor != null) {
      mCursor.close();
    }
  }

  @Override public int getCount() {
    int count = 0;
    // Reports zero rows before the first query, or when the query returned null.
    if (mCursor != null) {
      count = mCursor.getCount();
    }
    return count;
  }

  /**
   * The grades are displayed using drawables.
   * The grade ranges from 0 to 10 and every star covers two points: below its odd value
   * the star is grey, on its odd value it is half and from the next even value on it is full.
   * In the case the grade is not known, no stars are displayed.
   * @param rv the remote view container
   * @param grade the grade to display ranges from 0 to 10;
   */
  private void setGrade(RemoteViews rv, String grade){
    if( grade != null && grade.length()>0) {
      // A non-numeric grade throws NumberFormatException out of this method. Worked case, grade 7:
      // stars 1 to 3 are full (7 >= 2, 4 and 6), star 4 is half (7 == 7) and star 5 is grey (7 <
      // 9).
      double gradeDouble = Double.parseDouble(grade);
      if(gradeDouble<1){
        rv.setImageViewResource(R.id.grade1,R.drawable.ic_star_grey_android);
      }
      else if(gradeDouble==1){
        rv.setImageViewResource(R.id.grade1,R.drawable.ic_icon_star_half);
      }
      else if(gradeDouble>=2){
        rv.setImageViewResource(R.id.grade1,R.drawable.ic_star_yellow_android);
      }
      if(gradeDouble<3){
        rv.setImageViewResource(R.id.grade2,R.drawable.ic_star_grey_android);
      }
      else if(gradeDouble==3){
        rv.setImageViewResource(R.id.grade2,R.drawable.ic_icon_star_half);
      }
      else if(gradeDouble>=4){
        rv.setImageViewResource(R.id.grade2,R.drawable.ic_star_yellow_android);
      }
      if(gradeDouble<5){
        rv.setImageViewResource(R.id.grade3,R.drawable.ic_star_grey_android);
      }
      else if(gradeDouble==5){
        rv.setImageViewResource(R.id.grade3,R.drawable.ic_icon_star_half);
      }
      else if(gradeDouble>=6){
        rv.setImageViewResource(R.id.grade3,R.drawable.ic_star_yellow_android);
      }

      if(gradeDouble<7){
        rv.setImageViewResource(R.id.grade4,R.drawable.ic_star_grey_android);
      }
      else if(gradeDouble==7){
        rv.setImageViewResource(R.id.grade4,R.drawable.ic_icon_star_half);
      }
      else if(gradeDouble>=8){
        rv.setImageViewResource(R.id.grade4,R.drawable.ic_star_yellow_android);
      }
      if(gradeDouble<9){
        rv.setImageViewResource(R.id.grade5,R.drawable.ic_star_grey_android);
      }
      else if(gradeDouble==9){
        rv.setImageViewResource(R.id.grade5,R.drawable.ic_icon_star_half);
      }
      else if(gradeDouble>=10){
        rv.setImageViewResource(R.id.grade5,R.drawable.ic_star_yellow_android);
      }
    }
    else{ // if the grade is not present, remove all stars
        // A new ARGB_8888 bitmap starts fully transparent; only its 1x1 top-left pixel is painted
        // white. The same bitmap then replaces all five star images.
        Bitmap transparent = Bitmap.createBitmap(mContext.getResources().getDimensionPixelSize(R.dimen.medium),
            mContext.getResources().getDimensionPixelSize(R.dimen.medium), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transparent);
        Paint alphaPaint = new Paint();
        alphaPaint.setColor(mContext.getResources().getColor(R.color.white));
        canvas.drawRect(new Rect(0,0,1,1),alphaPaint);
        rv.setImageViewBitmap(R.id.grade1,transparent);
      rv.setImageViewBitmap(R.id.grade2,transparent);
      rv.setImageViewBitmap(R.id.grade3,transparent);
      rv.setImageViewBitmap(R.id.grade4,transparent);
      rv.setImageViewBitmap(R.id.grade5,transparent);
    }
  }

  @Override public RemoteViews getViewAt(int position) {

    // Refreshes the outer widget's empty view each time a row is built.
    showHideEmptyText();

    String name = "";
    String pc = "";
    String id = "";
    String imgUrl = "";
    String favId = "";
    String grade = "";
    String address = "";
    String formattedAddress = "";
    String country = "";

    Favorite f = null;
    // If the position cannot be reached, f stays null, favId is reset to "" below, and the row
    // shows empty strings.
    if(mCursor.moveToPosition(position)){
      int favColIndex = mCursor.getColumnIndex("fav");
      int idColIndex = mCursor.getColumnIndex("_id");
      String favString = mCursor.getString(favColIndex);
      favId = mCursor.getString(idColIndex);
      f = RestaurantDataProvider.deserializeFavorite(favString);
    }
    if (f != null && favId != null) {
      name = f.getName();
      // Uses the Vietnam district's node name whenever a Vietnam city is set, otherwise the
      // postcode.
      pc = f.getVietnamCity() != null ? f.getVietnamDistrict().getNodeName() : f.getPostcode();
      formattedAddress = f.getCurrentFormattedAddress();
      imgUrl = f.getLogoURL();
      grade = f.getGrade();
      address = f.getAddress();
      id = f.getId();
      country = f.getCountry();
    }
    else{
      favId = "";
    }

    int defaultLayout = R.layout.widget_item;
    int orientation =0; // the type of item, 0 -> full item, 1 -> small item

    // A width of -1 keeps the default layout. For example, 150 selects the small item, 350 on a
    // tablet selects the wide item, and 250 keeps the default.
    int width = RestaurantWidgetProvider.getWidgetWidth(widgetId);
    if(width != -1){
      if(width < 200){
        defaultLayout = R.layout.widget_item_small;
        orientation = 1;
      }
      else if(width > 300 && RestaurantWidgetProvider.isTablet(mContext)) {
        defaultLayout = R.layout.widget_item_wide;
      }
    }

    RemoteViews rv = new RemoteViews(mContext.getPackageName(), defaultLayout);
    rv.setTextViewText(R.id.restName, name);

    // Only the full and wide layouts get the address, postcode line and stars; the small item
    // shows just the name and image.
    if(orientation ==0) {
      rv.setTextViewText(R.id.restTags, address);
      String postcodeWidget = mContext.getString(R.string.widget_postcode);
      // A non-empty pc overrides the formatted address unless the country is polygon-only. Either
      // way the result fills the "$postcode" placeholder of the widget_postcode string.
      if (!CountryConfigurationsKt.internalCountryCodeIsPolygonOnly(country) && pc != null && !pc.isEmpty()) {
        formattedAddress = pc;
      } else if (formattedAddress == null || formattedAddress.isEmpty()) {
        formattedAddress = "";
      }
      rv.setTextViewText(R.id.txtSavedPostcode,
          postcodeWidget.replace("$postcode", formattedAddress));
      setGrade(rv, grade);
    }
    // Only http and https URLs are fetched, synchronously inside getViewAt. On a malformed URL or
    // an I/O error the trace is printed and the image view keeps whatever the layout supplies.
    if(imgUrl!=null && (imgUrl.startsWith("http://") || imgUrl.startsWith("https://"))) {
      try {
        URL url = new URL(imgUrl);
        InputStream in = (InputStream) url.getContent();
        try {
          Bitmap img = BitmapFactory.decodeStream(in);
          rv.setImageViewBitmap(R.id.restImage, img);
        } finally {
          // Closes the stream even when decoding fails.
          in.close();
        }
      } catch (MalformedURLException ex) {
        ex.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // These extras are merged into the collection's click template intent when the row is tapped.
    // The city and district id are always sent empty.
    Intent fillInIntent = new Intent();
    Bundle extras = new Bundle();
    extras.putString("favoriteId", favId);
    extras.putString("restname", name);
    extras.putString("restpc", pc);
    extras.putString("restid", id);
    extras.putString("restgrade", grade);
    extras.putString("restaddress", address);
    extras.putString("restcity", "");
    extras.putString("districtid", "");

    fillInIntent.putExtras(extras);

    rv.setOnClickFillInIntent(R.id.widgetFavourite, fillInIntent);
    return rv;
  }

  private void showHideEmptyText(){

    // Builds a RemoteViews from the widget's stored layout and pushes it with updateAppWidget.
    // Nothing happens if no layout is recorded for this widget or no cursor exists yet.
    if(RestaurantWidgetProvider.getWidgetLayout(widgetId) !=null && mCursor !=null) {
      RemoteViews rv = new RemoteViews(mContext.getPackageName(), RestaurantWidgetProvider.getWidgetLayout(widgetId));
      if(mCursor.getCount() ==0){
        rv.setViewVisibility(R.id.emptyView, View.VISIBLE);
      }
      else{
        rv.setViewVisibility(R.id.emptyView, View.GONE);
      }
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
      appWidgetManager.updateAppWidget(widgetId,rv);
    }

  }

  @Override public RemoteViews getLoadingView() {
    // Returning null makes the widget use the default loading view.
    return null;
  }

  @Override public int getViewTypeCount() {
    // Matches the three item layouts getViewAt can return: default, small and wide.
    return 3;
  }

  @Override public long getItemId(int position) {
    // Ids are just positions and hasStableIds reports false, because rows shift whenever the
    // cursor is re-queried.
    return position;
  }

  @Override public boolean hasStableIds() {
    return false;
  }

  @Override public void onDataSetChanged() {
    if (mCursor != null) {
      mCursor.close();
    }
    // The old cursor is closed first so that each refresh leaves only one cursor open.
    mCursor = mContext.getContentResolver()
        .query(RestaurantDataProvider.getUri(mContext), null, null, null, null);

    showHideEmptyText();
  }

}
