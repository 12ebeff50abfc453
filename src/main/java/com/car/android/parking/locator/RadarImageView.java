package com.car.android.parking.locator;

import app.notify.AppUtils;
import app.notify.AttrIds;
import app.notify.DrawableIds;
import app.notify.StringIds;

import model.Trip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.color.MaterialColors;

/**
 * A view that draws the radar background, a parking marker that glides to each new spot over 30
 * frames, and a text line above the radar. It schedules its own redraws and stops only while the
 * marker is at rest on its target.
 */
public class RadarImageView extends AppCompatImageView {

	private Paint radarPaint;

	private Paint distancePaint;
	
	private Bitmap radarBackground;

	private Rect textBounds;

	private Paint searchPaint;
	
	private Bitmap marker;
	
	/**
	 * In any of these four coordinates, -1 means "not set". A real pixel position of -1 would
	 * therefore be read as unset too.
	 */
	private int targetX = -1;
	
	private int targetY = -1;
	
	private int currentX = -1;
	
	private int currentY = -1;
	
	private Location location;
	
	/**
	 * -1 means no parking spot is shown. onDraw draws the marker and distance only when this is
	 * not -1.
	 */
	private double distance = -1;
	
	/**
	 * Radar zoom in dp per meter. updatePosition only halves or doubles it, so setScale must give
	 * a nonzero value first; a scale of 0 stays 0.
	 */
	private float scale = 0;
	
	/**
	 * Number of frames, 0 to 30, already played of the current marker move.
	 */
	private int animStep = 0;
	
	/**
	 * Frame counter for the waiting text. Each dot lasts 20 frames, so 0..79 gives 0 to 3 dots.
	 */
	private int dotCount = 0;
	
	private String distanceUnit = "";

	private void initPaints() {
		//
		// кисть для отображения радара
		this.radarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		//
		// кисть для отображения расстояния до места парковки
		this.distancePaint = new Paint();
		this.distancePaint.setColor(MaterialColors.getColor(
				this.getContext(),
				AttrIds.radarTextColor, 
				0xff0000ff));
		this.distancePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.distancePaint.setTextSize(18 * getResources().getDisplayMetrics().density);
		this.distancePaint
				.setTextAlign(Paint.Align.CENTER);
		//
		// кисть для текста ожидания местоположения
		this.searchPaint = new Paint();
		this.searchPaint.setColor(MaterialColors.getColor(
				this.getContext(),
				AttrIds.radarTextColor, 
				0xff0000ff));
		this.searchPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.searchPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
		this.searchPaint
				.setTextAlign(Paint.Align.LEFT);
		//
		// границы занимаемого текста (количество точек всегда увеличивается,
		// значит, учитываем самую длинную строку)
		this.textBounds = new Rect();
		//
		// получение фона радара
		Bitmap radarBackground = BitmapFactory.decodeResource(
			getResources(), DrawableIds.radarBackground);
		this.radarBackground = Bitmap.createBitmap(radarBackground, 0, 0,
			radarBackground.getWidth(), radarBackground.getHeight(), null, true);
		//
		// выбор маркера в зависимости от темы
		int markerRes = DrawableIds.markerDark;
		if ( AppUtils.isLightTheme( getContext() )) {
			markerRes = DrawableIds.markerLight;
		}
		//
		// получение маркера
		Bitmap marker = BitmapFactory.decodeResource(
			getResources(), markerRes);
		this.marker = Bitmap.createBitmap(marker, 0, 0,
			marker.getWidth(), marker.getHeight(), null, true);
	}
	
	/**
	 * The distance is in meters. Metric applies only when the saved unit equals the localized
	 * kilometers string; any other unit uses miles and feet. For example, 800 m gives 800 /
	 * 1609.34 = 0.497 miles, which is under 1, so it shows 2624 feet.
	 */
	private String formatDistance(double distance) {
		//
		// если расстояние задано в метрической системе
		if ( this.distanceUnit.equals(
			getResources().getString(StringIds.unitKilometers)) ) {
			//
			// если расстояние менее 1 километра
			if (distance < 1000) {
				// The cast truncates, so 999.9 m shows as 999.
				return ((int) distance) + " " + 
					getResources().getString(StringIds.unitMeters);
			//
			// если расстояние более 1 километра
			} else {
				return AppUtils.formatNumber(distance / 1000, "#.##") + 
					" " + this.distanceUnit;
			}
		//
		// если расстояние иное
		} else {
			double miles = distance / 1609.34;
			//
			// если расстояние менее 1 мили
			if ( miles < 1 ) {
				int feet = (int) (distance / 0.3048);
				return feet + " " + 
						getResources().getString(StringIds.unitFeet);
			} else {
				return AppUtils.formatNumber(miles, "#.##") + 
					" " + this.distanceUnit;
			}
		}
	}

	/**
	 * Returns the parking spot's deviation from straight ahead as a fraction of a half turn: 0 is
	 * ahead, 0.5 is to the side, 1 is behind. It also returns 0 within 10 m, and 1.0 when the user
	 * or spot location is unknown.
	 */
	public float updatePosition(float azimuth, Location newLocation, Trip trip) {
		//
		// сохранение местоположения пользователя
		this.location = newLocation;
		//
		// если шла анимация движения маркера,
		// фиксируется достигнутая точка анимации
		if ( currentX != -1 &&
			 currentY != -1 &&
			 targetX != -1 &&
			 targetY != -1 ) {
			this.currentX += ( this.targetX - this.currentX ) * this.animStep / 30;
			this.currentY += ( this.targetY - this.currentY ) * this.animStep / 30;
			this.animStep = 0;
		}
		if ( newLocation != null &&
			 trip != null &&
			 trip.hasLocation()) {
			//
			// координаты места парковки и пользователя
			float latitude = (float) trip.getLatitude();
			float longitude = (float) trip.getLongitude();
			float myLatitude = (float) newLocation.getLatitude();
			float myLongitude = (float) newLocation.getLongitude();
			//
			// измерение расстояния до места парковки
			this.distance = AppUtils.distanceMeters(
				latitude, longitude, myLatitude, myLongitude);
			//
			// если место парковки оказывается за границей радара
			if ( this.distance * this.scale > 
				 this.getRadarSize() + 
				 20 ) {
				this.scale /= 2;
			//
			// если место парковки можно приблизить
			} else if ( this.distance * this.scale < this.getRadarSize() / 2 &&
					    this.distance > 25	) {
				this.scale *= 2;
			}
			//
			// создание матрицы аффинного преобразования
			Matrix matrix = new Matrix();
			// The point is stored as (longitude, latitude) so that x is east and y is north.
			float[] src = {longitude, latitude};
			float[] dst = new float[2];
			//
			// преобразование географических координат
			// в координаты на экране
			matrix.postTranslate(-myLongitude, -myLatitude);
			matrix.postScale((float) (Math.cos(
				Math.toRadians(myLatitude)) * 111320), 111320);
			matrix.postRotate(azimuth);
			matrix.postScale(this.scale, -this.scale);
			matrix.mapPoints(dst, src);
			//
			// создание новых значений
			this.targetX = (int) (getWidth() / 2.0F + AppUtils.dpToPx(dst[0], getContext()));
			this.targetY = (int) (getHeight() / 2.0F + AppUtils.dpToPx(dst[1], getContext()));
			//
			// получение единицы измерения расстояния
			this.distanceUnit = AppUtils.getDistanceUnitValue( getContext() );
			//
			// вычисление угла отклонения места парковки от верхней границы радара
			// (в долях от половины окружности)
			float angle = 0;
			// Within 10 m the angle stays 0.
			if ( !( this.distance < 10 )) {
				if (( dst[1] ) != 0) {
					// atan(|x/y|) is the deviation from the vertical axis. A positive y lies below
					// center after the flip, that is behind, so it becomes π minus that. For
					// example, (10, -10) gives 0.25 and (10, 10) gives 0.75.
					double deviation = Math.abs(Math.atan(( dst[0] ) / ( dst[1] )));
					if ( dst[1] > 0 ) {
						deviation = Math.PI - deviation;
					}
					angle = (float) (deviation / Math.PI);
				} else {
					angle = 0.5F; // отклонение на 90 градусов
				}
			}
			//
			// перерисовка радара
			invalidate();
			//
			// возвращение угла отклонения
			return angle;
		} 
		//
		// удаление места парковки с радара
		else {
			//
			// сброс данных о расстоянии и положении
			this.distance = -1;
			// The point reached so far was kept above, so the next target animates from the last
			// drawn spot.
			this.targetX = -1;
			this.targetY = -1;
			// The redraw loop may have stopped with the marker at rest.
			invalidate();
			//
			// возвращение угла отклонения
			return 1.0F;
		}
	}

	public RadarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaints();
	}
	
	/**
	 * Radar radius in dp: the smaller half side minus margins of 50 dp horizontally and 72 dp
	 * vertically. For example, a 360×640 dp view gives min(180-50, 320-72) = 130.
	 */
	public float getRadarSize() {
			//
			// получение ширины виджета
			float viewWidth = getWidth() / 2.0F; //  половина ширины радара
			float viewWidthDp = AppUtils.pxToDp(viewWidth, getContext());
			//
			// получение высоты виджета
			float viewHeight = getHeight() / 2.0F; //  половина высоты радара
			float viewHeightDp = AppUtils.pxToDp(viewHeight, getContext());  // половина высоты радара в dp
		//
		// возвращается меньший из размеров с учётом отступов
		return Math.min(
			viewWidthDp - 50, 
			viewHeightDp - 72);
		
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		//
		// отрисовка предка
		super.onDraw(canvas);
		//
		// отрисовка радара
		if ( this.location != null ) {
			// The background appears only once a location is known, centered in the view.
			canvas.drawBitmap(this.radarBackground, 
				(getWidth() / 2.0F - this.radarBackground.getWidth() / 2.0F),
				(getHeight() / 2.0F - this.radarBackground.getHeight() / 2.0F),
				this.radarPaint);
		}
		//
		// отрисовка места парковки
		if ( this.distance != -1 &&
			 this.targetX != -1 &&
			 this.targetY != -1 ) {
			// Locals hold the interpolated point to draw. The fields keep the move's start until
			// step 30.
			int currentX = this.currentX;
			int currentY = this.currentY;
			//
			// если текущая позиция не задана
			boolean animate = true; //  требуется ли дальнейшая перерисовка
			if ( this.currentX == -1 && 
				 this.currentY == -1 ) {
				//
				// текущей позиции присваивается конечная позиция маркера
				currentX = this.targetX;
				currentY = this.targetY;
				this.currentX = currentX;
				this.currentY = currentY;
			} else if ( this.currentX == this.targetX && 
						this.currentY == this.targetY ) {
				animate = false;
			} else {
				//
				// за 30 кадров происходит анимация перехода к следующей точке
				this.animStep ++;
				// Multiplying before dividing keeps integer precision: a gap of 90 px at step 10
				// gives 30 px, whereas step/30 alone would be 0.
				currentX += ( this.targetX - this.currentX ) * this.animStep / 30;
				currentY += ( this.targetY - this.currentY ) * this.animStep / 30;
				// Step 30 lands exactly on the target and ends the move.
				if ( this.animStep == 30 ) {
					this.currentX = this.targetX;
					this.currentY = this.targetY;
					this.animStep = 0;
				}
			}
			//
			// отрисовывается маркер в текущей позиции
			canvas.drawBitmap(this.marker, 
				(currentX - this.marker.getWidth() / 2.0F),
				(currentY - this.marker.getHeight() / 2.0F),
				this.radarPaint);
			//
			// отрисовывается расстояние до места парковки
			String distance = formatDistance( this.distance );
			this.distancePaint.getTextBounds(
				distance, 
				0, 
				distance.length() - 1, 
				this.textBounds);
			// The text baseline is the center minus the radius plus 50 dp, minus a further 5 dp
			// gap.
			canvas.drawText( distance,
				//
				// по горизонтали текст отрисовывается в центре радара
				( getWidth() / 2.0F ),
				//
				// текст располагается над радаром
				( getHeight() / 2.0F ) -
					AppUtils.dpToPx( 
								getRadarSize() + 50,
								getContext() ) -
					AppUtils.dpToPx(
							5,  //  отступ между радаром и текстом
							getContext()  ),
				this.distancePaint );
			//
			// если маркер не движется, перерисовка не планируется
			if ( ! animate ) {
				// Returning here skips postInvalidateDelayed, so the redraw loop stops while the
				// marker rests. The invalidate in updatePosition restarts it.
				return;
			}
		//
		// отрисовывается текст ожидания местоположения
		} else if ( this.location == null ) {
			String search = getResources().getString(
				StringIds.waitingForLocation);
			// Bounds are measured on the three-dot text, so the left-aligned text keeps a fixed x
			// while dots are added.
			String max = search + "...";
			this.searchPaint.getTextBounds(
				max, 
				0,
				max.length(),
				this.textBounds);
			this.dotCount ++;
			// At 80 the count would give 4 dots, so it restarts at 0.
			if ( dotCount / 20 > 3 ) {
				this.dotCount = 0;
			}
			int dotCount = this.dotCount / 20;
			for ( int a = 0; a < dotCount; a++ ) {
				search += ".";
			}
			canvas.drawText( search,
				//
				// по горизонтали текст отрисовывается в центре радара
				( getWidth() / 2.0F ) -
					( textBounds.width() / 2.0F ),
				//
				// текст располагается над радаром
				( getHeight() / 2.0F ) -
					AppUtils.dpToPx( 
						getRadarSize() + 50,
						getContext() ) -
					AppUtils.dpToPx(
						5,  //  отступ между радаром и текстом
						getContext()  ),
				this.searchPaint );
		}
		//
		// планирование следующей перерисовки
		postInvalidateDelayed(10);
	}

	/**
	 * The scale must be nonzero for zooming to take effect.
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

}
