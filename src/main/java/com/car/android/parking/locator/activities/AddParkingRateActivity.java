package com.car.android.parking.locator.activities;

import app.notify.AppUtils;
import app.notify.DrawableIds;
import app.notify.LayoutIds;
import app.notify.MenuIds;
import app.notify.StringIds;
import app.notify.ViewIds;

import model.PriceTier;
import model.RatePlan;

import operations.RateOperation;

import units.UnitNames;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * Screen for adding or editing a rate plan with one or two price tiers. The plan is returned
 * through setResult together with the operation type.
 */
public class AddParkingRateActivity extends AppCompatActivity {

	private MaterialToolbar toolbar;
	
	private TextInputEditText nameInput;
	
	private TextInputEditText firstFeeInput;

	private TextInputLayout firstFeeLayout;
	
	private TextInputEditText firstPeriodInput;

	private AutoCompleteTextView firstUnitInput;
	
	private MaterialSwitch firstSwitch;
	
	private TextInputEditText secondAmountInput;
	
	private AutoCompleteTextView secondUnitInput;
	
	private TextInputEditText secondFeeInput;

	private TextInputLayout secondFeeLayout;
	
	private TextInputEditText secondPeriodInput;

	private AutoCompleteTextView secondSuffixUnitInput;
	
	private MaterialSwitch secondSwitch;

	//
	// тип операции
	private RateOperation mode = RateOperation.ADD_OPERATION;

	//
	// редактируемый тариф
	private RatePlan rate;
	
	/**
	 * The dialog closes on its own; these handlers do nothing on purpose.
	 */
	private static void onEmptyFeeDismissed(DialogInterface dialog, int which) {
		//
		// событие не обрабатывается
	}

	private static void onEmptyPeriodDismissed(DialogInterface dialog, int which) {
		//
		// событие не обрабатывается
	}

	private static void onEmptySecondFeeDismissed(DialogInterface dialog, int which) {
		//
		// событие не обрабатывается
	}

	private static void onEmptySecondPeriodDismissed(DialogInterface dialog, int which) {
		//
		// событие не обрабатывается
	}

	public boolean saveRate() {
		//
		// определение идентификатора тарифа
		long planId = -1L;
		if (mode == RateOperation.EDIT_OPERATION) {
			planId = rate.getPlanId();
		}
		//
		// создание списка тарифов
		ArrayList<PriceTier> tiers = new ArrayList<>();
		//
		// проверка: задана ли стоимость первого тарифа
		String firstFee = firstFeeInput.getText().toString();
		// Only emptiness is checked here; the decimal filters set in onCreate limit what can be
		// typed.
		if ( firstFee.isEmpty() ) {
			this.firstFeeInput.setError(
				getString(StringIds.errorFeeRequired));
			//
			// формирование диалогового окна об ошибке
			new MaterialAlertDialogBuilder(this)
				.setTitle(getString(
					StringIds.errorTitle))
				.setMessage(getString(
					StringIds.errorFeeRequired))
				.setPositiveButton(android.R.string.ok, 
					(dialog, which) -> { 
						AddParkingRateActivity.onEmptyFeeDismissed(dialog, which);
					})
				.setIcon(DrawableIds.alertIcon)
				.show();
			return false;
		}
		//
		// если оплачиваемый период не задан
		String firstPeriod = firstPeriodInput.getText().toString();
		if (firstPeriod.isEmpty()) {
			this.firstPeriodInput.setError(
				getString(StringIds.errorPeriodRequired));
			//
			// формирование диалогового окна об ошибке
			new MaterialAlertDialogBuilder(this)
			.setTitle(getString(StringIds.errorTitle))
			.setMessage(getString(StringIds.errorPeriodRequired))
			.setPositiveButton(android.R.string.ok, 
				(dialog, which) -> { 
					AddParkingRateActivity.onEmptyPeriodDismissed(
						dialog, which);
				})
			.setIcon(DrawableIds.alertIcon)
			.show();
			//
			// ошибка в данных
			return false;
		}
		//
		// получение оставшихся данных для первого тарифа
		String firstUnit = UnitNames.toKey(
			this, 
			firstUnitInput.getText().toString());
		// The switch is stored inverted: checked gives false. onCreate sets the switch from
		// !isFractionAllowed(), so both places must change together.
		boolean fractionAllowed = ! firstSwitch.isChecked();
		//
		// добавление первого тарифа
		PriceTier firstTier = new PriceTier(
			-1, //  длительность первого тарифа не задана
			UnitNames.toKey(this, getString(StringIds.periodUnitMinutes)),
			AppUtils.parseDoubleOrDefault(firstFee),
			AppUtils.parseDoubleOrDefault(firstPeriod),
			firstUnit,
			fractionAllowed);
		tiers.add(firstTier);
		//
		// добавление второго тарифа, если
		// задана его длительность
		double secondTierAmount = AppUtils.parseDoubleOrDefault(
			secondAmountInput.getText().toString() );
		// An amount of -1 or 0 means the plan has the first tier only. The second tier's fee and
		// period are then not validated.
		if (!(( secondTierAmount == -1 ) || ( secondTierAmount == 0 ))) {
			//
			// получение полей второго тарифа
			String secondTierUnit = UnitNames.toKey(
				this, 
				secondUnitInput.getText().toString().trim());
			String secondFee = secondFeeInput.getText().toString();
			//
			// если цена не задана
			if ( secondFee.isEmpty() ) {
				this.secondFeeInput.setError(
					getString(StringIds.errorFeeRequired));
				//
				// формирование диалогового окна об ошибке
				new MaterialAlertDialogBuilder(this)
					.setTitle(getString(
						StringIds.errorTitle))
					.setMessage(getString(
						StringIds.errorFeeRequired))
					.setPositiveButton(android.R.string.ok, 
						 (dialog, which) -> { 
							AddParkingRateActivity.onEmptySecondFeeDismissed(dialog, which);
						})
					.setIcon(DrawableIds.alertIcon)
					.show();
				return false;
			}
			String secondPeriod = secondPeriodInput.getText().toString();
			//
			// если оплачиваемый период не задан
			if (secondPeriod.isEmpty()) {
				this.secondPeriodInput.setError(
					getString(StringIds.errorPeriodRequired));
				//
				// формирование диалогового окна об ошибке
				new MaterialAlertDialogBuilder(this)
				.setTitle(getString(StringIds.errorTitle))
				.setMessage(getString(StringIds.errorPeriodRequired))
				.setPositiveButton(android.R.string.ok, 
					(dialog, which) -> { 
						AddParkingRateActivity.onEmptySecondPeriodDismissed(
							dialog, which);
					})
				.setIcon(DrawableIds.alertIcon)
				.show();
				//
				// ошибка в данных
				return false;
			}
			String secondSuffix = UnitNames.toKey(
				this, 
				secondSuffixUnitInput.getText().toString());
			// fractionAllowed is reused here for the second tier with the same inversion.
			fractionAllowed = ! secondSwitch.isChecked();
			//
			// добавление второго тарифа по заданным данным
			PriceTier secondTier = new PriceTier(
				secondTierAmount,
				secondTierUnit,
				AppUtils.parseDoubleOrDefault(secondFee),
				AppUtils.parseDoubleOrDefault(secondPeriod),
				secondSuffix,
				fractionAllowed);
			tiers.add(secondTier);
		}
		//
		// сохранение тарифа
		//
		// если не был задан пользовательский текст описания тарифа,
		// то описание формируется автоматически
		String planName = nameInput.getText().toString().trim();
		if (planName.isEmpty()) {
			// With no name typed, the plan is named from the first tier's formatted cost.
			planName = tiers.get(0).formatPeriodCost(this, true);
		}
		RatePlan newRate = new RatePlan(
			planId,
			planName, 
			tiers);
		//
		// если редактируется тариф, у него сохраняется признак архивности
		if ( rate != null ) {
			// rate is set only from the intent's plan extra. When present, the archived flag
			// carries over to the new plan.
			newRate.setArchived( rate.isArchived() );
		}
		//
		// отправка результата
		Intent result = new Intent();
		// The caller reads these action and extra keys.
		result.setAction(
			"com.car.android.parking.locator.SEND_PARKING_RATE_RESULT");
		result.putExtra(
			"com.car.android.parking.locator.EDIT_PARKING_RATE", 
			newRate);
		// The mode travels as an ordinal, and onCreate reads it back the same way. Reordering
		// RateOperation changes the meaning of stored values.
		result.putExtra(
			"com.car.android.parking.locator.EDIT_OPERATION_TYPE", 
			mode.ordinal());
		super.setResult(
			Activity.RESULT_OK, 
			result );
		//
		// обработка завершена успешно
		return true;
	}

	/**
	 * The keyboard is hidden first. On a validation error the screen stays open with the error
	 * dialog.
	 */
	public void saveAndFinish() {
		AppUtils.hideKeyboard(this);
		//
		// если обработка завершилась с ошибкой
		boolean finish = saveRate();
		if ( ! finish ) {
			return;
		}
		//
		// завершение работы активности
		super.finish();
	}

	private void onNavigationClick(View view) {
		super.finish();
	}

	private boolean onMenuItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if ( id == ViewIds.actionSave ) {
			//
			// сохранение тарифа и завершение работы активности
			saveAndFinish();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//
		// применение темы приложения
		AppUtils.applyTheme(this, false);
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityAddParkingRate);
		//
		// получение исходного интента
		Intent intent = super.getIntent();
		// This indexes RateOperation by ordinal. A missing extra gives 0, the first constant; an
		// out-of-range value throws.
		this.mode = RateOperation.values()[
			intent.getIntExtra(
				"com.car.android.parking.locator.EDIT_OPERATION_TYPE",
				0)];
		//
		// получение полей для ввода
		this.nameInput = findViewById(ViewIds.rateNameInput);
		this.firstFeeInput = findViewById(ViewIds.firstFeeInput);
		this.firstFeeLayout = findViewById(ViewIds.firstFeeLayout);
		this.firstPeriodInput = findViewById(ViewIds.firstPeriodInput);
		this.firstUnitInput = findViewById(ViewIds.firstUnitInput);
		this.firstSwitch = findViewById(ViewIds.firstSwitch);
		this.secondAmountInput = findViewById(ViewIds.secondAmountInput);
		this.secondUnitInput = findViewById(ViewIds.secondUnitInput);
		this.secondFeeInput = findViewById(ViewIds.secondFeeInput);
		this.secondFeeLayout = findViewById(ViewIds.secondFeeLayout);
		this.secondPeriodInput = findViewById(ViewIds.secondPeriodInput);
		this.secondSuffixUnitInput = findViewById(ViewIds.secondSuffixUnitInput);
		this.secondSwitch = findViewById(ViewIds.secondSwitch);
		//
		// полям ввода чисел проставляется ограничение на ввод чисел
		AppUtils.addDecimalFilter(this.firstFeeInput, true);
		AppUtils.addDecimalFilter(this.firstPeriodInput, true);
		AppUtils.addDecimalFilter(this.secondAmountInput, true);
		AppUtils.addDecimalFilter(this.secondFeeInput, true);
		AppUtils.addDecimalFilter(this.secondPeriodInput, true);
		//
		// установка единиц измерения стоимости тарифа
		this.firstFeeLayout.setSuffixText(
			AppUtils.getCurrencyUnit(this));
		this.secondFeeLayout.setSuffixText(
			AppUtils.getCurrencyUnit(this));
		//
		// единицы измерения оплачиваемого периода первого тарифа
		ArrayList<String> firstUnits = new ArrayList<>();
		// The dropdowns show localized names; UnitNames.toKey turns them back into keys on save.
		firstUnits.add(getString(StringIds.periodUnitMinutes));
		firstUnits.add(getString(StringIds.periodUnitHours));
		firstUnits.add(getString(StringIds.periodUnitDays));
		ArrayAdapter<String> firstUnitAdapter = new ArrayAdapter<>(
				this, 
				LayoutIds.dropdownItem, 
				firstUnits );
		this.firstUnitInput.setAdapter(
			firstUnitAdapter);
		//
		// единицы измерения длительности второго тарифа
		ArrayList<String> secondUnits = new ArrayList<>();
		secondUnits.add(getString(StringIds.periodUnitMinutes));
		secondUnits.add(getString(StringIds.periodUnitHours));
		ArrayAdapter<String> secondUnitAdapter = new ArrayAdapter<>(
			this, 
			LayoutIds.dropdownItem, 
			secondUnits );
		this.secondUnitInput.setAdapter(
			secondUnitAdapter);
		//
		// единицы измерения оплачиваемого периода второго тарифа
		ArrayAdapter<String> secondSuffixUnitAdapter = new ArrayAdapter<>(
				this, 
				LayoutIds.dropdownItem, 
				secondUnits );
		this.secondSuffixUnitInput.setAdapter(
			secondSuffixUnitAdapter);
		//
		// получение панели с заголовком и кнопками на экране
		this.toolbar = findViewById(
			ViewIds.addRateToolbar);
		//
		// установка заголовка экрана
		toolbar.setTitle(AddParkingRateActivity
			.this
			.getString((mode == RateOperation.EDIT_OPERATION)
				? StringIds.titleEditRate
				: StringIds.titleAddRate));
		//
		// панель используется как панель действий
		AddParkingRateActivity.this.setSupportActionBar(toolbar);
		//
		// обработка нажатия на кнопку навигации
		toolbar.setNavigationOnClickListener((view) -> {
			onNavigationClick(view);
		});
		//
		// обработка строки меню
		toolbar.setOnMenuItemClickListener((item) -> {
			return onMenuItemSelected( item );
		});
		//
		// если экран запускается в первый раз
		if (savedInstanceState == null) {
			//
			// если экран запускается для изменения, а не создания
			if (mode == RateOperation.EDIT_OPERATION) {
				//
				// заполнение полей ввода
				this.rate = super.getIntent().getParcelableExtra(
					"com.car.android.parking.locator.EDIT_PARKING_RATE");
				this.nameInput.setText(rate.getPlanName());
				ArrayList<PriceTier> tiers = rate.getTiers();
				//
				// если задан первый тариф парковки
				if ( tiers.size() > 0 ) {
					PriceTier firstTier = tiers.get(0);
					this.firstFeeInput.setText(
						AppUtils.formatPrice(
							firstTier.getPeriodCost(), //  стоимость тарифа
							this, //  текущая активность для получения ресурсов
							false ));
					this.firstPeriodInput.setText(
						AppUtils.formatDouble(
							firstTier.getPeriodCostQuantity()) ); //  оплачиваемый период
					String firstUnit = UnitNames.toDisplayName( 
						this, 
						firstTier.getPeriodCostUnit());
					this.firstUnitInput.setText(
						firstUnit, 
						false);
					this.firstSwitch.setChecked(
						!firstTier.isFractionAllowed());  //  округление до единицы для первого тарифа
				}
				//
				// если задан второй тариф парковки
 				if ( tiers.size() > 1 ) {
					PriceTier secondTier = tiers.get(1);
					this.secondAmountInput.setText(
						AppUtils.formatDouble(secondTier.getLength()) ); //  длительность тарифа
					String secondUnit = UnitNames.toDisplayName( 
						this, 
						secondTier.getLengthUnit()); //  получение текстовой единицы измерения
					this.secondUnitInput.setText(
						secondUnit, 
						false);
					this.secondFeeInput.setText(
						AppUtils.formatPrice(
							secondTier.getPeriodCost(), //  стоимость тарифа
							this, //  текущая активность для получения ресурсов
							false ));
					this.secondPeriodInput.setText(
						AppUtils.formatDouble(
							secondTier.getPeriodCostQuantity()) ); //  оплачиваемый период
					String secondSuffix = UnitNames.toDisplayName( 
						this,
						secondTier.getPeriodCostUnit());
					this.secondSuffixUnitInput.setText(
						secondSuffix, 
						false);
					this.secondSwitch.setChecked(
						!secondTier.isFractionAllowed());  //  округление до единицы для второго тарифа
					// With two tiers, returning skips the default "hour" below, which would
					// overwrite the loaded units.
					return;
 				} else {
 					//
 					// установка оплачиваемого периода на 1 единицу времени
 					this.secondPeriodInput.setText("1");
 				}
			} else {
				//
				// установка оплачиваемого периода на 1 единицу времени
				this.firstPeriodInput.setText("1");
				this.secondPeriodInput.setText("1");
				String firstUnit = UnitNames.toDisplayName( 
					this,
					"hour");
				this.firstUnitInput.setText(
					firstUnit, 
					false);
			}
			//
			// по умолчанию для второго тарифа выбирается час
			String hour = UnitNames.toDisplayName( 
					this,
					"hour");
			this.secondUnitInput.setText(hour, false);
			this.secondSuffixUnitInput.setText(hour, false);
		}
		else {
			//
			// восстановление редактируемого тарифа
			if ( intent.hasExtra("com.car.android.parking.locator.EDIT_PARKING_RATE") ) {
				// Reloaded so that saveRate keeps the archived flag after recreation.
				this.rate = super.getIntent().getParcelableExtra(
					"com.car.android.parking.locator.EDIT_PARKING_RATE");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(
	    	MenuIds.addParkingRate, 
	    	menu);
		// The save icon is forced visible only in dark theme.
		if (!AppUtils.isLightTheme( this )) {
			AppUtils.tintMenuIcon(
				this, 
				menu, 
				ViewIds.actionSave);
		}
	    return true;
	}

}
