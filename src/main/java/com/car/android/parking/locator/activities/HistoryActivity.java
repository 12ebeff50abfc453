/*
 * Shows the parking history. It loads every event from ParkingDatabase, keeps only parking starts,
 * gives each one a duration taken from the event that follows it, sorts them newest first and
 * binds them to a HistoryAdapter in the RecyclerView. When there are no items it shows an
 * empty-text view instead. The toolbar's clear action asks for confirmation, then wipes all events
 * and stored photos, rebuilds the list and sends a local broadcast that parking events changed.
 * Results from the event screen started through the launcher exposed by getResultLauncher are
 * passed to adapter.updateEvent, and finish always hands the caller RESULT_OK with an update-UI
 * action.
 */
package com.car.android.parking.locator.activities;

import app.location.PhotoStorage;

import app.notify.AppUtils;
import app.notify.DrawableIds;
import app.notify.MenuIds;
import app.notify.StringIds;
import app.notify.ViewIds;
import app.notify.LayoutIds;

import model.Trip;

import database.ParkingDatabase;

import adapters.HistoryAdapter;

import actions.HistoryActionModeCallback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryActivity extends AppCompatActivity {

	private MaterialToolbar toolbar;
	
	private RecyclerView historyList;
	
	private HistoryAdapter adapter;
	
	private TextView emptyView;
	
	private ActionMode actionMode;
	
	private ActivityResultLauncher<Intent> resultLauncher;
	
	public HistoryAdapter getAdapter() {
		return this.adapter;
	}
	
	public ActivityResultLauncher<Intent> getResultLauncher() {
		return this.resultLauncher;
	}
	
	/**
	 * Puts the later time first and breaks ties by the higher id first, so equal timestamps still
	 * sort in a fixed order; for times 100 and 200 it returns 1, placing 200 ahead.
	 */
	private static int compareByTimeDescending(Trip event1, Trip event2) {
		if ( event1.getTime() < event2.getTime() ) {
			return 1;
		} else if ( event1.getTime() > event2.getTime() ) {
			return -1;
		} else if ( event1.getId() < event2.getId() ) {
			return 1;
		} else if ( event1.getId() > event2.getId() ) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Durations are time differences between events in the list's own order; other event types are
	 * skipped, a stop with no open start is ignored, and a start with no later start or stop keeps
	 * its existing duration.
	 */
	ArrayList<Trip> filterEvents(ArrayList<Trip> events) {
		//
		// остаются только события начала парковки,
		// их длительность определяется по следующему событию
        ArrayList<Trip> filteredEvents = new ArrayList<>();
        Trip last = null;
        for ( Trip event : events ) {
        	if ( (event.getType().equals("start_parking_manual")) ||
        		 event.getType().equals("start_parking_auto") ) {
        		if ( last != null ) {
        			// A new start while one is still open closes the earlier one at this start's
        			// time, so a start at 5000 followed by a start at 7000 gives the first a
        			// duration of 2000.
        			last.setDuration( event.getTime() - last.getTime() );
        		}
        		filteredEvents.add(event);
        		last = event;
        	} else if ( (event.getType().equals("stop_parking_manual")) ||
        		 event.getType().equals("stop_parking_auto") ) {
        		if ( last != null ) {
        			// Clearing last means a second stop cannot overwrite this duration; a start at
        			// 1000 and a stop at 4000 give 3000.
        			last.setDuration( event.getTime() - last.getTime() );
        			//
        			// парковка завершена
        			last = null;
        		}
        	}
        }
        //
        // сортируются события по времени
        Collections.sort( 
        	filteredEvents, 
        	(event1, event2) -> HistoryActivity.compareByTimeDescending(event1, event2) );
        return filteredEvents;
	}

	/**
	 * Only valid after startActionMode has set actionMode; before that the field is null.
	 */
	public void updateActionModeTitle(int size) {
		actionMode.setTitle(getString(
			StringIds.selectedLabel) + " " + size);
	}
	
	public void updateEmptyState() {
		// Reads the adapter that refreshList installs, so it must run after a list has been bound.
		if (historyList.getAdapter().getItemCount() == 0) {
			historyList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			historyList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	public void startActionMode() {
		actionMode = startSupportActionMode(
			new HistoryActionModeCallback(this));
	}
	
	/**
	 * Builds a new adapter on every call, which replaces the one returned by getAdapter along with
	 * any state it held.
	 */
	private void refreshList() {
		//
		// получение списка событий из базы данных
		ParkingDatabase db = new ParkingDatabase( this );
		ArrayList<Trip> events = db.getEvents();
		events = filterEvents(events);
		//
		// подключение событий к RecyclerView
		adapter = new HistoryAdapter(events, this);
		historyList.setAdapter(adapter);
		updateEmptyState();
	}
		
	/**
	 * Setting the result here means every call to finish, including the navigation button, reports
	 * RESULT_OK with the update-UI action.
	 */
	@Override
	public void finish() {
		//
		// возвращается результат для обновления интерфейса
    	Intent result = new Intent();
    	result.setAction(
    		"com.car.android.parking.locator.UPDATE_UI_ACTION");
		setResult(
			Activity.RESULT_OK, 
			result);
		//
    	// завершение работы активности
		super.finish();
	}

	private void onNavigationClick(View view) {
		finish();
	}

	private void onClearConfirmed(DialogInterface dialog, int which) {
		//
		// удаление всех событий парковки из базы данных
		ParkingDatabase db = new ParkingDatabase( this );
		// Events are deleted before refreshList runs so the rebuilt list comes up empty; photos
		// are removed next, and the broadcast comes last so listeners see the final state.
		db.deleteAllEvents();
		//
		// обновление списка стоянок в RecyclerView
		refreshList();
		//
		// удаление сохранённых фотографий
		PhotoStorage.deleteAllPhotos(this);
		//
		// сообщение об изменении списка
		LocalBroadcastManager.getInstance( this ).sendBroadcast(
			new Intent( "com.car.android.parking.locator.UPDATE_PARKING_EVENTS_ACTION" ) );
	}

	private static void onClearCancelled(DialogInterface dialog, int which) {
		//
		// окно закрывается и ничего не происходит
	}

	private boolean onOptionsSelected(MenuItem item) {
		final int id = item.getItemId();
		if ( id == ViewIds.actionClearHistory ) {
			//
			// запрос подтверждения удаления всех данных
			new MaterialAlertDialogBuilder(this)
				.setTitle(getString(
					StringIds.clearHistoryTitle))
				.setMessage(getString(
					StringIds.clearHistoryMessage))
				.setPositiveButton(android.R.string.ok, 
					(dialog, which) -> { 
						onClearConfirmed(dialog, which);
					})
				.setNegativeButton(android.R.string.cancel,
					 (dialog, which) -> { 
						HistoryActivity.onClearCancelled(dialog, which);
					})
				.setIcon(DrawableIds.alertIcon)
				.show();
			return true;
		} else {
			return false;
		}
	}

	private void onParkingEventResult(ActivityResult result) {
		// Silently ignores cancelled results, missing data, a missing or different action, and a
		// missing event extra.
		if (result.getResultCode() == RESULT_OK) {
			//
			// результат может не содержать данных
			Intent data = result.getData();
			if ( data == null ) {
				return;
			}
			//
			// принятие действия из интента и выполнение
			// соответствующих действий
			String action = data.getAction();
			if ( action == null ) {
				return;
			}
			if ( action.equals(
				"com.car.android.parking.locator.SEND_PARKING_EVENT_RESULT") ) {
				Trip update = data.getParcelableExtra(
					"com.car.android.parking.locator.PARKING_EVENT_RESULT");
				if ( update != null ) {
					adapter.updateEvent(update);
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//
		// применение темы приложения
		AppUtils.applyTheme(this, false);
		super.onCreate(savedInstanceState);
		super.setContentView(LayoutIds.activityHistory);
		//
		// получение панели и отображение ее как панели действий
		this.toolbar = super.findViewById(ViewIds.historyToolbar);
		setSupportActionBar(toolbar);
		//
		// установка нажатия на кнопку возврата на предыдущий экран
		toolbar.setNavigationOnClickListener((view) -> {
			onNavigationClick(view);
		});
		//
		// действие при выборе пункта из главного меню
		toolbar.setOnMenuItemClickListener(
			(item) -> { 
				return onOptionsSelected(item); 
			});
		//
		// настраивается действие при возвращении результата
        // от активности, выводящей событие парковки
        resultLauncher = registerForActivityResult( 
        	new ActivityResultContracts.StartActivityForResult(), 
        	(result) -> { 
        		onParkingEventResult(result); 
        	} );
		//
		// ссылки на RecyclerView и TextView внутрь класса
		emptyView = findViewById(ViewIds.emptyText);
		// Both views must be found before refreshList, which binds historyList and toggles
		// emptyView.
		historyList = findViewById(ViewIds.historyList);
		//
		// заполнение списка стоянок
        refreshList();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(
	    	MenuIds.history, 
	    	menu);
		// The clear icon is tinted only when the theme is not light.
		if (!AppUtils.isLightTheme( this )) {
			AppUtils.tintMenuIcon(
				this, 
				menu, 
				ViewIds.actionClearHistory);
		}
	    return true;
	}

}
