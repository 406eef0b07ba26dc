/*
 * Lays out a string as a grid of single characters for copying practice and draws them with
 * optional divider lines and a border. Direction 0 gives horizontal rows; any other direction
 * gives vertical columns running right to left. setText strips whitespace and caps the text but
 * computes no positions. meauText does that, and it runs only from changeFont, changeSize or
 * changeDirection, so one of those must follow setText before anything is drawn. meauFontWidth
 * supplies line height and glyph width, meauText turns them into baseline points and divider
 * offsets, and onMeasure and onDraw read those results, with the available area taken from static
 * fields on TabletWriteActivity.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.TextTools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TabletFieldView extends View {
	private TextPaint textPaint;
	private Paint solidPaint;
	private Paint borderPaint;
	/**
	 * Characters of content, indexed in step with pointList; onDraw reads chars[i] for each stored
	 * point.
	 */
	private char[] chars;
	private String content;
	private boolean isHide;
	/**
	 * 0 lays out horizontal rows; any other value lays out vertical columns.
	 */
	private int direction;

	/**
	 * Font metrics from meauFontWidth; top lies above the baseline and is negative, so its
	 * absolute value pushes each baseline down far enough to fit the tallest glyph.
	 */
	private float base_top;
	private float base_bottom;
	private float lineHeight;
	private float textWidth;

	private int linePadding;// padding around each character in horizontal mode
	private int columnSpace;// padding around each character in vertical mode
	private int solidWidth;// width of the divider lines
	private int strokeWidth;// width of the rect around box

	/**
	 * Inner edges of the border, recomputed on every draw as the view bounds inset by strokeWidth.
	 */
	private float left;
	private float right;
	private float bottom;
	private float top;

	private boolean showDivider;
	private List<PointF> pointList = new ArrayList<PointF>();// baseline positions of the characters
	/**
	 * Divider offsets: y values in horizontal mode, x values in vertical mode, one for each row or
	 * column after the first.
	 */
	private List<Float> linePoints = new ArrayList<Float>();

	private int parentWidth;
	private int parentHeight;

	/**
	 * Content size from meauText; onMeasure uses maxHeight in horizontal mode and maxWidth in
	 * vertical mode.
	 */
	private int maxWidth;
	private int maxHeight;

	/**
	 * Static, so it is shared by every instance; init and changeSize overwrite it.
	 */
	public static int defaultSize = 100;
	private int bgColor;

	/**
	 * Minimum gap between characters; leftover space in a row or column is spread on top of it.
	 */
	private int defaultLineSpace = 50;
	private int defaultColumnSpace = 50;
	private Context context;
	private boolean isPoetry = false;
	public TabletFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Picks the typeface and stores the cleaned text, but neither recomputes positions nor
	 * requests a redraw.
	 */
	public void setText(String text,boolean isPoetry) {
		this.isPoetry = isPoetry;
		if(isPoetry)
			textPaint.setTypeface(XichuangzhuApplication.getInstance().getPoetryTypeface());
		else
			textPaint.setTypeface(XichuangzhuApplication.getInstance().getTypeface());
		// Removes spaces, tabs and line breaks so they never occupy grid cells.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
        Matcher m = p.matcher(text);
		String stripped = m.replaceAll("");
		content = TextTools.replaceSpecial(stripped);
		// At most 1000 characters are kept.
		if(content.length()>1000)
			content = content.substring(0, 1000);
        chars = content.toCharArray();
	}

	private void init() {
		// A stored size above zero overrides the static default; zero or less keeps it.
		int tabletSize = SharedParametersService.getIntValue(context,"TABLET_FONT_SIZE");
		if(tabletSize>0)
			defaultSize = tabletSize;
		solidWidth = 2;
		strokeWidth = 8;
		showDivider = true;

		// Both paddings start at the default gap until meauText spreads the leftover space.
		linePadding = defaultColumnSpace;
		columnSpace = defaultColumnSpace;
		bgColor = getResources().getColor(R.color.color_white);
		textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.head_line_color));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(defaultSize);

		solidPaint = new Paint();
		solidPaint.setColor(getResources()
				.getColor(R.color.app_theme_color));
		solidPaint.setStrokeWidth(solidWidth);
		solidPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setColor(getResources()
				.getColor(R.color.app_theme_color));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(strokeWidth);
		borderPaint.setAntiAlias(true);
		// Metrics must be taken after the text size is set, since they depend on it.
		meauFontWidth();
	}

	private void meauFontWidth() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		base_top = fm.top;
		base_bottom = fm.bottom;
		lineHeight = base_bottom - base_top;
		Rect bounds = new Rect();
		// Width is sampled from one glyph, so every character gets a cell of this width whatever
		// its own width.
		textPaint.getTextBounds("能", 0, 1, bounds);
		textWidth = bounds.width();
		L.i("font===="+lineHeight+"=="+base_top+"=="+bounds.width()+"=="+bounds.height());
	}

	/**
	 * Horizontal mode keeps the parent's width and grows to maxHeight; vertical mode keeps the
	 * parent's height and grows to maxWidth. Both stay zero until meauText has run.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(direction ==0){
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxHeight);
		}else {
			setMeasuredDimension(maxWidth, MeasureSpec.getSize(heightMeasureSpec));
		}
			
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		left = strokeWidth;
		top = strokeWidth;
		right = viewWidth - strokeWidth;
		bottom = viewHeight - strokeWidth;
		canvas.drawColor(bgColor);
		// The border is drawn only on the white background; other colors set through changeBg fill
		// the view edge to edge.
		if(bgColor == getResources().getColor(R.color.color_white))
			canvas.drawRect(left, top, right, bottom, borderPaint);
		if (!isHide) {
			if (direction ==0) {
				for (int i = 0; i < pointList.size(); i++) {
					char vale = chars[i];
					PointF point = pointList.get(i);
					canvas.drawText(String.valueOf(vale), point.x, point.y,
							textPaint);
				}
				if (showDivider) {
					for (int i = 0; i < linePoints.size(); i++) {
						canvas.drawLine(left, linePoints.get(i), right,
								linePoints.get(i), solidPaint);
					}
				}
			} else {
				for (int i = 0; i < pointList.size(); i++) {
					char vale = chars[i];
					PointF point = pointList.get(i);
					canvas.drawText(String.valueOf(vale), point.x, point.y,
							textPaint);
				}
				if (showDivider) {
					for (int i = 0; i < linePoints.size(); i++) {
						canvas.drawLine(linePoints.get(i), top,
								linePoints.get(i), bottom, solidPaint);
					}
				}
			}
		}
	}

	/**
	 * After change dir or other action,this need to be hand back to draw the
	 * text points
	 */
	private void meauText() {
		// The parent size is refreshed even when the method then returns early because setText has
		// not been called.
		parentWidth = TabletWriteActivity.parentWidth;
		parentHeight = TabletWriteActivity.parentHeight;
		if (chars == null) {
			return;
		}
		if (direction == 0) {
			// Row width is the parent width minus the border and one default gap on each side.
			int leftSpace = parentWidth - 2 * strokeWidth;
			maxWidth = leftSpace-defaultLineSpace*2;
			// With maxWidth 600, textWidth 50 and a default space of 50 this gives 6 characters
			// per row. A character wider than the row still gets a row of its own.
			int charNumInRow = Math.max(1, (int) ((maxWidth) / (textWidth+defaultLineSpace)));
    		L.i("lien--"+parentHeight+"="+maxWidth+"=="+textWidth+"==="+charNumInRow);
			// Splits the leftover width evenly across the charNumInRow+1 gaps: with the figures
			// above, (600 - 600 + 50) / 7 = 7, so the padding is 57.
			linePadding = (int) ((maxWidth - charNumInRow * (textWidth+defaultLineSpace) + defaultLineSpace) / (charNumInRow + 1))+defaultLineSpace;
			int totalRows =(int) Math.ceil((double)content.length() / (double)(charNumInRow));
			pointList.clear();
			linePoints.clear();
			for (int i = 0; i < chars.length; i++) {
				int currentRow = i / charNumInRow;
				float currentColumn = i - currentRow * charNumInRow;
				// x is preceded by currentColumn glyph widths and currentColumn+1 paddings; y
				// counts a padding above and below each earlier row, one padding above this row,
				// and the distance from top to baseline.
				float pointX = currentColumn * textWidth + (currentColumn+1)
						* linePadding ;
				float pointY = currentRow*lineHeight + (2 * currentRow + 1)
						* linePadding + Math.abs(base_top);
				PointF point = new PointF(pointX, pointY);
				pointList.add(point);
				// A divider is added when a new row starts, at the bottom of the previous row;
				// each row is lineHeight plus a padding above and below.
				if (currentRow > 0 && i%charNumInRow==0) {
					linePoints
							.add((lineHeight + 2 * linePadding ) * currentRow);
				}
			}
			maxHeight = (int) ((lineHeight + 2 * linePadding ) * totalRows);
		} else {
			// Column height is the parent height minus a default gap and a border at top and
			// bottom.
			int topSpace = parentHeight - 2 * defaultColumnSpace - 2
					* strokeWidth;
			maxHeight = topSpace;
			int charNumInRow = Math.max(1, (int) (topSpace / (lineHeight + defaultColumnSpace)));
			// Example: topSpace 700 and lineHeight 60 give 700 / 110 = 6 characters per column,
			// then (700 - 660 + 50) / 7 = 12, so columnSpace is 62.
			columnSpace = (int) ((topSpace - charNumInRow * (lineHeight + defaultColumnSpace)
					+ defaultColumnSpace)/ (charNumInRow + 1))+defaultColumnSpace;
			int totalRows = (int) Math.ceil((double)content.length() / (double)(charNumInRow));
			maxWidth = (int) (textWidth + 2 * columnSpace) * totalRows
					+ 2 * strokeWidth;
			L.i("max--="+maxHeight+"=="+(lineHeight + defaultColumnSpace)+"=="+columnSpace+"=="+textWidth);
			pointList.clear();
			linePoints.clear();
			for (int i = 0; i < chars.length; i++) {
				int currentLine = i / charNumInRow;
				// Column 0 starts one padding plus one glyph width in from the right edge, and
				// each later column sits one full cell width further left.
				float pointX = maxWidth - (textWidth * (currentLine+1) + (2 * currentLine+1) * columnSpace)- strokeWidth;
				float pointY = columnSpace + Math.abs(base_top)
						+ (lineHeight + columnSpace) * (i - currentLine* charNumInRow )+strokeWidth;
				PointF point = new PointF(pointX, pointY);
				pointList.add(point);
				if (currentLine > 0 && i%charNumInRow==0) {
					// The divider sits at the right edge of the new column's cell.
					float lineX = maxWidth - (textWidth +  2 *columnSpace) * currentLine;
					linePoints.add(lineX);
				}
			}
		}
	}
	/**
	 * The axis that does not grow reports the parent's size; the other reports the computed
	 * content size.
	 */
	public int getMaxHeight(){
		if(direction == 1)
			return TabletWriteActivity.parentHeight ;
		else
			return maxHeight;
	}
	public int getMaxWidth(){
		if(direction == 0)
			return TabletWriteActivity.parentWidth;
		else
			return maxWidth;
	}

	public void changeBg(int	bg) {
		bgColor = bg;
		invalidate();
	}

	/**
	 * Each change method runs the same order: update paint or direction, remeasure the font,
	 * recompute positions, then relayout and redraw. Skipping meauText would leave the old
	 * positions.
	 */
	public void changeFont() {
		if(isPoetry)
			textPaint.setTypeface(XichuangzhuApplication.getInstance().getPoetryTypeface());
		else
			textPaint.setTypeface(XichuangzhuApplication.getInstance().getTypeface());
		meauFontWidth();
		meauText();
		requestLayout();
		invalidate();
	}
	/**
	 * Also overwrites the static defaultSize, which later instances start from.
	 */
	public void changeSize(int size){
		defaultSize = size;
		textPaint.setTextSize(size);
		meauFontWidth();
		meauText();
		requestLayout();
		invalidate();
	}
	public void changeDirection(int direction) {
		this.direction = direction;
		meauFontWidth();
		meauText();
		requestLayout();
		invalidate();
	}
	public void hideTxt(boolean hide){
		isHide = hide;
		invalidate();
	}
	public void showDivider(boolean show){
		showDivider = show;
		invalidate();
	}
}
