/*
 * Shows rows from the app's call log database as a paged list, with an edit mode for selecting and
 * deleting entries. onActivityCreated builds the adapter and posts a refresher that starts loader
 * 0; CallLogFragmentLoader then fills cursor and count on a background thread, and onLoadFinished
 * swaps the cursor in and advances page. The selected id list is shared with the select-all
 * listener and the row checkboxes, and the take-action button consumes it to delete rows. Edit
 * mode shows the select-all header and swaps the activity's delete icon, and it is left on resume
 * and after a delete.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.sms.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.farhad_telecom.call_one.R;

import java.util.ArrayList;

public final class CallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
   CallLogCursorAdapter adapter;
   CheckBox selectAllBox;
   /**
    * Static, so it holds the bundle from whichever instance last ran onCreateView or
    * onActivityCreated.
    */
   static Bundle savedState;
   private final int pageSize = 50;
   Cursor cursor;
   private ViewGroup rootView = null;
   Handler handler = null;
   ListView listView = null;
   /**
    * Number of 50-row pages the next load asks for; starts at 1 and grows by one after each load
    * that returns more rows than the last.
    */
   int page = 1;
   int firstVisiblePosition = 0;
   int topOffset = 0;
   /**
    * Row count of the latest cursor, written by the loader on its background thread and compared
    * with lastCount to detect the end of the log.
    */
   int count = 0;
   private int lastCount = 0;
   private LinearLayout selectHeader;
   boolean loadFinished = false;
   boolean editMode = false;
   /**
    * Boxed row ids chosen in edit mode; created in onCreateView, so it is null until the view
    * exists.
    */
   ArrayList selectedIds = null;
   private boolean unused = false;

   /**
    * The hosting activity's parent must be a RootActivity, or the cast throws ClassCastException.
    */
   static void openDialer(CallLogFragment fragment, String number) {
      ((RootActivity)fragment.getActivity().getParent()).openDialerWith(number);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      savedState = bundle;
      this.rootView = (ViewGroup)inflater.inflate(R.layout.calllog_main, null);
      Button takeAction = (Button)this.rootView.findViewById(R.id.take_action);
      takeAction.setOnClickListener(this);
      this.selectHeader = (LinearLayout)this.rootView.findViewById(R.id.select_all_header);
      this.selectAllBox = (CheckBox)this.rootView.findViewById(R.id.edit_option_select_all);
      this.selectAllBox.setOnClickListener(new CallLogFragmentSelectAllListener(this));
      this.selectedIds = new ArrayList();
      return this.rootView;
   }

   public final void toggleEditMode() {
      if(!this.editMode) {
         // Edit mode is not entered while the loaded cursor has no rows, so the cursor must
         // already be set.
         if(this.cursor.getCount() == 0) {
            return;
         }

         this.editMode = true;
         this.selectHeader.setVisibility(View.VISIBLE);
         this.selectAllBox.setChecked(false);
         // The activity's delete button switches icon to mark edit mode, and exitEditMode restores
         // the menu icon.
         this.getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
         this.adapter.notifyDataSetChanged();
      } else {
         this.exitEditMode();
      }
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
   }

   @Override
   public final void onLoaderReset(Loader loader) {
      // Detaches the cursor from the adapter so the adapter no longer reads a cursor the loader is
      // about to release.
      this.adapter.swapCursor(null);
   }

   @Override
   public final void onLoadFinished(Loader loader, Object data) {
      Cursor loaded = (Cursor)data;
      this.adapter.swapCursor(loaded);
      // A load that brought new rows advances the page; an unchanged count means the end was reached
      if(this.count != this.lastCount) {
         // For example, page 1 returns 50 rows against lastCount 0, so page becomes 2; a 100-row
         // request returning 73 makes it 3; a 150-row request returning 73 again sets
         // loadFinished.
         this.listView.setSelectionFromTop(this.firstVisiblePosition, this.topOffset);
         this.lastCount = this.count;
         ++this.page;
         this.loadFinished = false;
      } else {
         this.loadFinished = true;
      }

   }

   @Override
   public final boolean onContextItemSelected(MenuItem item) {
      boolean handled;
      switch(item.getItemId()) {
      case R.id.delete_item:
         AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
         if(menuInfo != null) {
            CallLogDatabase database = CallLogDatabase.getInstance(this.getActivity());
            long id = menuInfo.id;
            // Deletes one row by its list id, passed as text in the same form as the comma-joined
            // ids in onClick; the item counts as handled even when menuInfo is null.
            database.deleteCallLogs("" + id);
         }

         handled = true;
         return handled;
      default:
         handled = super.onContextItemSelected(item);
         return handled;
      }
   }

   @Override
   public final Loader onCreateLoader(int id, Bundle args) {
      // Every loader id gets the same loader type, which reads page and writes cursor and count on
      // this fragment.
      return new CallLogFragmentLoader(this, this.getActivity());
   }

   public final void exitEditMode() {
      if(this.editMode) {
         this.editMode = false;
         this.selectHeader.setVisibility(View.GONE);
         this.getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
         this.adapter.notifyDataSetChanged();
      }
   }

   @Override
   public final void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      savedState = bundle;
      // The handler belongs to the thread running this callback, and posting the refresher makes
      // initLoader run after onActivityCreated returns.
      this.handler = new Handler();
      this.listView = (ListView)this.rootView.findViewById(R.id.list_call_logs);
      this.adapter = new CallLogCursorAdapter(this);
      this.listView.setAdapter(this.adapter);
      this.registerForContextMenu(this.listView);
      this.handler.post(new CallLogFragmentRefresher(this));
   }

   @Override
   public final void onClick(View view) {
      switch(view.getId()) {
      case R.id.take_action:
         String ids = "";

         // Joins the ids with commas, so 12, 15 and 40 give "12,15,40"; an empty selection leaves
         // an empty string.
         for(int i = 0; i < this.selectedIds.size(); ++i) {
            if(ids.length() == 0) {
               ids = "" + this.selectedIds.get(i);
            } else {
               ids = ids + "," + this.selectedIds.get(i);
            }
         }

         // A checked select-all box deletes every call log row and ignores the joined ids.
         if(this.selectAllBox.isChecked()) {
            CallLogDatabase.getInstance(this.getActivity()).deleteAllCallLogs();
         } else {
            CallLogDatabase.getInstance(this.getActivity()).deleteCallLogs(ids);
         }

         this.selectHeader.setVisibility(View.GONE);
         this.selectAllBox.setChecked(false);
         this.adapter.notifyDataSetChanged();
         // exitEditMode acts only while editMode is true, hiding the header and restoring the
         // delete icon.
         this.exitEditMode();
         break;
      default:
         break;
      }
   }

   @Override
   public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      this.getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, menu);
   }

   @Override
   public final void onResume() {
      super.onResume();
      // Coming back to the fragment always leaves edit mode, but the selected ids are not cleared
      // here.
      this.exitEditMode();
   }
}
