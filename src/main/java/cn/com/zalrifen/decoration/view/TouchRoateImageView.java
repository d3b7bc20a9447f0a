/*
 * An ImageView showing a dial drawable that the user turns by dragging around the view centre,
 * with time-bucket arcs drawn over it that turn along with it. ACTION_DOWN only records the touch
 * point. Each ACTION_MOVE measures the signed angle swept about the centre since the last point
 * (getActionDegrees), adds it to curDegree modulo 360, reports it to the listener, rotates the
 * image matrix and saves the new point. getAllTimeBucket stores the arcs and requests a redraw,
 * and onDraw offsets each arc by curDegree. centerX and centerY are refreshed on every draw and
 * used by the touch maths.
 */
package cn.com.zalrifen.decoration.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.fragment.ReplayFragment;
import cn.com.zalrifen.decoration.interfaces.OnGetAllTiemBucketCompleteListener;

import java.util.ArrayList;

/**
 * Implements the time-bucket callback so a loader can hand the arc ranges straight to the view.
 */
public class TouchRoateImageView extends ImageView implements OnGetAllTiemBucketCompleteListener{

    /** 默认起始度数*/
    private final static float MIN_DEGREE = 0.0f;
    /** 默认能旋转的最大度数*/
    private final static float MAX_DEGREE = 360f;
    
    
    /** 是否顺时针旋转*/
    private boolean isCW;
    /** 当前度数*/
    private float curDegree;
  /** 当前changeDegree度数*/
    private float changeDegree;
    /** 当前中心点x*/
    private float centerX;
    /** 当前中心点y*/
    private float centerY;
    /** 当前点击点x*/
    private float curTouchX;
    /** 当前点击点y*/
    private float curTouchY; 
    /** 上一次触摸点x*/
    private float saveX;
    /** 上一次触摸点y*/
    private float saveY;
    
    private Paint paintVedio;
    
    float tempDegree;
    
    /**
     * Reused for every rotation. setRotate replaces the whole matrix, so the image is always at
     * the absolute angle curDegree, not an accumulated one.
     */
    private Matrix m;

    /** 监听*/
    private OnDegreeChangeListener degreeChangeListener;

	private Context context;

	/**
	 * Null until getAllTimeBucket runs; onDraw draws no arcs before then.
	 */
	private ArrayList<ReplayFragment.Angle> angles;
	
	public TouchRoateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The MATRIX scale type is what makes setImageMatrix take effect; the other scale types
        // compute their own matrix.
        setScaleType(ScaleType.MATRIX);
        m = new Matrix();
        paintVedio = new Paint();
        paintVedio.setAntiAlias(true);
        paintVedio.setStyle(Paint.Style.STROKE);
        paintVedio.setColor(getResources().getColor(R.color.white_main_select));
        paintVedio.setStrokeWidth(5f);
        
        setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.zhuanpan));
    }
	

    @SuppressLint("NewApi") @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// Integer halves of the size, e.g. width 761 gives 380. Both are 0 before the first draw,
    	// a case setCurDegree handles.
    	centerX = getWidth()/2;
    	centerY = getHeight()/2;
    	
    	float startAgle;
    	if(angles != null){
    		for (int i = 0; i < angles.size(); i++) {
    			// drawArc counts 0° at three o'clock, going clockwise, so subtracting 90 puts an
    			// angle of 0 at twelve o'clock.
    			startAgle = angles.get(i).getStartAgle() -90;
    			
    			// Oval inset 120px inside the padded bounds. A 760x760 view with no padding gives
    			// (120,120)-(640,640), a 520px circle.
    			RectF rect = new RectF(
    					this.getPaddingLeft() + 120,
    					this.getPaddingTop() + 120,
    					this.getPaddingLeft() + this.getWidth() - 120,
    					this.getPaddingTop() + this.getHeight() - 120);
    			startAgle += curDegree;
    			// useCenter false draws an open stroked arc, not a wedge.
    			canvas.drawArc(rect,startAgle, angles.get(i).getSweepAgle(), false, paintVedio);           
    		}
    	}
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        // Consuming every event, ACTION_DOWN included, is what keeps the MOVE events of the same
        // gesture arriving.
        return true;
    }

    /**
     * 处理手指的触摸
     * @param event
     */
    private void handleTouch(MotionEvent event){
        
        curTouchX = event.getX();
        curTouchY = event.getY();

        // ACTION_UP and other actions change nothing; the saved point stays until the next DOWN or
        // MOVE.
        switch (event.getAction()) {

            // 手指压下屏幕
            case MotionEvent.ACTION_DOWN:
                saveTouchPoint();
                break;
            // 手指在屏幕上移动，改事件会被不断触发
            case MotionEvent.ACTION_MOVE:
                handleTouchMove();
                break;
        }        
    }
    
    
    /**
     * Direction of the most recent move; a zero change counts as not clockwise.
     */
    public boolean isCW() {
		return isCW;
	}

    public float getTempDegree() {
		return tempDegree;
	}

    /**
     * 处理手指的拖动事件
     */
    private void handleTouchMove(){
        /**
         * 计算手指移动了多少度。这里对框进行的是相对移动，因此每次移动完后都要重新记下当前触摸坐标。否则会出现“爆框”
         * 解析：当手指在屏幕上移动时，都将触发该事件，然
         * 后对框进行旋转移动：当度数超过360度时对其取余360。
         */
        changeDegree = (float) getActionDegrees(centerX, centerY, saveX, saveY, curTouchX, curTouchY);
        
        float tempDegree = curDegree + changeDegree;
        // Java's % keeps the dividend's sign. A turn anticlockwise past zero goes negative:
        // curDegree 10 plus a change of -30 gives -20, not 340.
        tempDegree = tempDegree % 360;
        if(degreeChangeListener != null){
        	degreeChangeListener.getCurDegree(tempDegree);
        }
        if(changeDegree > 0){
        	isCW = true;
        }else {
        	isCW = false;
        }
        
        optimize(tempDegree);
        // On screen, where y points down, positive degrees rotate clockwise, matching the sign
        // getActionDegrees gives a clockwise drag.
        m.setRotate(curDegree, centerX, centerY);
        setImageMatrix(m);
        // Saving after every move keeps each delta small, so a long drag is the sum of many steps
        // that acos, limited to 0–180°, can each measure.
        saveTouchPoint();
    }
    
    /**
     * 更新当前度数
     * 
     * @param degree
     */
    private void optimize(float degree){
    	curDegree = degree;
    }

    /**
     * 保存当前点屏幕上的坐标点。在计算changeDegree时，会用上
     */
    private void saveTouchPoint(){
        saveX = curTouchX;
        saveY = curTouchY;
    }

    /**
     * 获取两次移动向量的changeDegree,参数为中心点与两个触摸点
     * @param center_x
     * @param center_y
     * @param x2
     * @param y2
     * @param x3
     * @param y3
     * @return
     */
    private double getActionDegrees(float center_x, float center_y, float x2, float y2, float x3, float y3){
        // This uses the law of cosines. a is the distance between the two touch points, and b and
        // c are the distances from the centre to the new and old point, so arcA is the angle swept
        // at the centre. For old (1,0) and new (0,1) around (0,0): a=√2, b=c=1, cosA=0, giving
        // 90°. A touch exactly on the centre makes b or c zero and cosA NaN, which counts as no
        // turn; rounding past ±1 is held to ±1.
        double changeDegree;
        double a = Math.sqrt((x2 - x3)*(x2 - x3) + (y2 - y3)*(y2 - y3));
        double b = Math.sqrt((center_x - x3)*(center_x - x3) + (center_y - y3)*(center_y - y3));
        double c = Math.sqrt((x2 - center_x)*(x2 - center_x) + (y2 - center_y)*(y2 - center_y));
        double cosA = (b*b + c*c - a*a)/(2*b*c);
        cosA = Double.isNaN(cosA) ? 1 : Math.max(-1, Math.min(1, cosA));

        double arcA = Math.acos(cosA);

        changeDegree = (arcA*180/Math.PI);
        
        // Both points in the upper half on opposite sides of the centre: left to right across the
        // top is clockwise, so positive; right to left is negative.
        if((y2 < center_y && y3 < center_y) || (y2 < center_y && y3 < center_y)){
            if((x2 < center_x) && (x3 > center_x)){
                return changeDegree;
            }else if((x2 >= center_x) && (x3 <= center_x)){
                return -changeDegree;
            }
        }
        // In the lower half the signs are reversed: left to right across the bottom turns
        // anticlockwise.
        if((y2 > center_y && y3 > center_y) || (y2 > center_y && y3 > center_y)){
            if((x2 < center_x) && (x3 > center_x)){
                return -changeDegree;
            }else if((x2 > center_x) && (x3 < center_x)){
                return changeDegree;
            }
        }
        // Left half crossing the horizontal axis: moving downward there is anticlockwise; the
        // right-half case below mirrors it.
        if((x2 < center_x && x3 < center_x) || (x2 < center_x && x3 < center_x)){
            if((y2 < center_y) &&(y3>center_y)){
                return -changeDegree;
            }else if((y2 > center_y) && (y3< center_y)){
                return changeDegree;
            }
        }
        if((x2 > center_x && x3 > center_x) || (x2 > center_x && x3 > center_x)){
            if((y2 > center_y) &&(y3<center_y)){
                return -changeDegree;
            }else if((y2 < center_y) && (y3> center_y)){
                return changeDegree;
            }
        }

        // Reached mostly when both points share a quadrant. In each quadrant the radius slope
        // rises as the point turns clockwise, so a falling slope means anticlockwise. With centre
        // (0,0), old (1,1) gives k1=1 and new (1,0.5) gives k2=0.5, so the result is negative.
        float k1 = (y2-center_y)/(x2-center_x);
        float k2 = (y3-center_y)/(x3-center_x);

        if(((x2 > center_x) && (y2 > center_y) && (x3 > center_x) && (y3 > center_y) && (k1 > k2))
                ||((x2 > center_x) && (y2 < center_y) && (x3 > center_x) && (y3 < center_y) && (k1 > k2))
                ||((x2 < center_x) && (y2 < center_y) && (x3 < center_x) && (y3 < center_y) && (k1 > k2))
                ||((x2 < center_x) && (y2 > center_y) && (x3 < center_x) && (y3 > center_y) && (k1 > k2))){

            return -changeDegree;
        }else{
            return changeDegree;
        }
    } 
    
    /*
     * 获取当前度数
     */
    public float getCurDegree() {
		return curDegree;
	}
    
    /**
     * 设置当前度数
     * @param degree
     */
    public void setCurDegree(float degree){
    	// Silently ignores values outside 0–360 inclusive. NaN fails both comparisons and is
    	// ignored too.
    	if(!(degree >= MIN_DEGREE && degree <= MAX_DEGREE)){
    		return;
    	}
        this.curDegree = degree;
        
        // Before the first draw the centre is still 0, so the fixed pivot (380,380) is used for
        // this rotation.
        if(centerX == 0){
        	centerX = 380;
        	centerY = 380;
        }
        m.setRotate(degree, centerX, centerY);
        setImageMatrix(m);
    }

    /**
     * 设置监听
     * @param changeDegreeListener
     */
    public void setOnDegreeChangeListener(OnDegreeChangeListener changeDegreeListener){
        this.degreeChangeListener = changeDegreeListener;
    }

    /**
     * 当度数改变时的监听接口
     */
    public interface OnDegreeChangeListener{
        /**
         * Called after each move with the new angle, which % 360 keeps strictly between -360 and
         * 360.
         */
        void getCurDegree(float curDegree);
    }


	/**
	 * The list is kept by reference, so later changes to it show on the next draw. postInvalidate
	 * allows the call from a non-UI thread.
	 */
	@Override
	public void getAllTimeBucket(ArrayList<ReplayFragment.Angle> angles) {
		this.angles = angles;
		postInvalidate();
	}


}
