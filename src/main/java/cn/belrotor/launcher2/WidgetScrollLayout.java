/*
 * Lays out widget and shortcut views at pixel positions taken from their WidgetLayoutParams, keeps
 * a CellGrid of occupied cells, and sends touch and drawing during a drag to the shared
 * WidgetDragController and the owning WidgetScrollContainer. onMeasure turns each child's cell
 * params into pixels using the container's cell metrics and sets this view's height from the
 * lowest occupied row; onLayout then places children at those pixels, so measure must run first.
 * onInterceptTouchEvent records a DragState on each down and up, onTouchEvent moves and finishes
 * an active drag, and dispatchDraw paints the dragged item over the children. addWidget and
 * removeWidget keep the grid in step with the children.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.belrotor.launcher2.WidgetContainer.WidgetLayoutParams;
import cn.belrotor.launcher2.grid.CellGrid;

public class WidgetScrollLayout extends ViewGroup implements ChildScroller{
	/**
	 * Reused by findChildAt so each hit test allocates nothing.
	 */
	private final Rect tmpRect = new Rect();
	private Context context;
	/**
	 * One instance, overwritten on every down, up and cancel and published through setTag.
	 */
	private final DragState dragState = new DragState();
	private WidgetDragController dragController;
	WidgetScrollContainer container;
	  
	private int measuredWidth;
	
	/**
	 * Sized CELL_COUNT_X by the container's row count; setMapGrid can replace it.
	 */
	private CellGrid mapGrid;
	
	public WidgetScrollLayout(Context ctx,WidgetScrollContainer container) {
		super(ctx);
		this.context = ctx;
		this.container= container;
		init();
	}
	
	/**
	 * Reads container.getCellCountY, so the constructor must assign container before calling this.
	 */
	private void init(){
		dragController = WidgetDragController.getInstance(this.context);
		mapGrid=new CellGrid(IconGridConfig.CELL_COUNT_X,container.getCellCountY());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	  
	@Override
	public View childAtIndex(int index) {
		// Returns null rather than throwing for an index out of range.
		return ((index < 0) || (index >= getChildCount())) ? null : getChildAt(index);
	}
	  
	/**
	 * Scans from the last child to the first, so when hit rects overlap the child drawn on top
	 * wins. Callers pass content coordinates, with scroll already added. Returns null when nothing
	 * contains the point.
	 */
	private View findChildAt(int x, int y) {
		View out = null;
		final Rect hitRect = tmpRect;
		for (int j = getChildCount() - 1; j >= 0; j--) {
			View v = getChildAt(j);
			v.getHitRect(hitRect);
			if (hitRect.contains(x, y)) {
				out = v;
				break;
			}
		}
		return out;
	}
	  
	/**
	 * Divides by the cell pitch (cell size plus gap) and then clamps into the grid. Example:
	 * cellWidth 80 and widthGap 10 give a pitch of 90, so px 275 maps to column 3; with 4 columns
	 * px 400 gives 4, which is clamped to 3. Small negative values truncate toward zero, and -100
	 * gives -1, which is clamped to 0.
	 */
	private void computeCell(int px, int py, int[] cell) {
		int countX=IconGridConfig.CELL_COUNT_X;
		int countY=container.getCellCountY();
		cell[0] = px / (container.getCellWidth() + container.getWidthGap());
		cell[1] = py / (container.getCellHeight() + container.getHeightGap());
    	
		if (cell[0] < 0) {
			cell[0] = 0;
    	}
		  
		if (cell[0] >= countX) {
			cell[0] = (countX - 1);
    	}
	  
		if (cell[1] < 0) {
			cell[1] = 0;
		}
		  
		if (cell[1] >= countY) {
			cell[1] = (countY - 1);
		}
	}
	
	public CellGrid getMapGrid() {
		return mapGrid;
	}
	
	/**
	 * The preview's left edge is the drag start minus the touch offset plus the widget's left. Its
	 * width is spanX cells plus the gaps between them: spanX 2, cellWidth 80 and gap 10 give 170.
	 * Only the horizontal position is clamped into measuredWidth, with the right edge checked
	 * first; top is not clamped.
	 */
	public void drawDragPreview(Canvas canvas) {
		int left = (container.getDragStartX() - container.getTouchOffsetX() + container. getWidgetLeft( ));
		int top = (container.getDragStartY() - container.getTouchOffsetY() +
	      						container.getWidgetTop()) + getPaddingTop();
	    
		int viewWidth = (container.getCellSpanX() * container.getCellWidth())
	        			+ (container.getCellSpanX() * container.getWidthGap()) - container.getWidthGap();
	    
		if (left > measuredWidth - viewWidth) {
			left = measuredWidth - viewWidth;
	    } else if (left < 0) {
	      	left = 0;
	    }
		dragController.drawWidget(canvas, left, top);
	}
	
	/**
	 * Frees the cells while the layout params are still readable, starts a 500 ms fade-out,
	 * detaches the view without requesting layout, and posts RemoveWidgetRunnable after the same
	 * 500 ms.
	 */
	public void removeWidget(View view) {
		WidgetLayoutParams lp = (WidgetLayoutParams) view.getLayoutParams();
	    mapGrid.markFree(lp.cellX, lp.cellY,lp.spanX, lp.spanY);
	    WidgetDragController.animateView(view, WidgetDragController.ANIMATE_OUT, 500);
	    removeViewInLayout(view);
	    postDelayed(new RemoveWidgetRunnable(this), 500);
	    this.invalidate();
	}
	
	/**
	 * Setting needsId makes the next onMeasure give the child a cell-based id. The cells are
	 * marked before the view is added.
	 */
	public void addWidget(View child, int index, ViewGroup.LayoutParams param) {
		WidgetLayoutParams lp = (WidgetLayoutParams) param;
		lp.needsId = true;
	    mapGrid.markOccupied(lp.cellX, lp.cellY,lp.spanX, lp.spanY);
	    addView(child, index, param);
	}
	
	@Override
	public int getItemCount() {
		return getChildCount();
	}
	  
	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
	    
	    int count = getChildCount();
	    for(int i=0; i<count; i++) {
	      View child = getChildAt(i);
	      child.cancelLongPress();
	    }
	}
	  
	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		// Any other params type goes through generateLayoutParams(LayoutParams) and is wrapped in
		// WidgetLayoutParams.
		return p instanceof WidgetContainer.WidgetLayoutParams;
	}
	  
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		
		if(dragController.isDragging()){
			if(dragController.isOverTarget()){
				if (container.hasPendingLayout()) {
					container.applyPendingLayout();
				}
				
				drawDragPreview(canvas);
			}else{
				if(container.getDragView()!=null){
					if ((VersionUtil.getSdkVersion() >= 12)&& ((container.getDragView() instanceof LauncherAppWidgetHostView))) {
				        	AppWidgetProviderInfo info = ((LauncherAppWidgetHostView) container.getDragView()).getAppWidgetInfo();
				        	if (info != null) {
				        		int resizeMode = info.resizeMode;
				         		if (resizeMode != 0) {
				        			if (container.isLeftAligned()) {
				        				dragController.drawResizableWidget(canvas,container.getWidgetLeft(), container.getWidgetTop(), resizeMode, container.getResizeWidth(),
				        						container.getResizeHeight());
				        			} else {
				        				dragController.drawResizableWidget(canvas,container.getAltWidgetLeft(), container.getAltWidgetTop(), resizeMode, container.getResizeWidth(),
				        						container.getResizeHeight());
				        			}
				        		} else {
				        			dragController.drawWidget(canvas,container.getWidgetLeft(),container.
				        					getWidgetTop() + getPaddingTop());
				        		}
				        	} else {
	        			
				        		dragController.drawWidget(canvas,container.getWidgetLeft(),container.
	        					getWidgetTop() + getPaddingTop());
	        			
				        	}
				        } else {
				        	dragController.drawWidget(canvas,container.getWidgetLeft(),container.
    					getWidgetTop() + getPaddingTop());
				        	
				        }
				}
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Invalidated on every event so the drag overlay drawn in dispatchDraw follows the finger.
		invalidate();
		boolean result = super.dispatchTouchEvent(event);
		// A move that no child handled raises FLAG_MOVE_UNHANDLED on the drag controller.
		if(MotionEvent.ACTION_MOVE == event.getAction()){
			if(!result){
				dragController.setFlags(WidgetDragController.FLAG_MOVE_UNHANDLED);
			}
		}else{
			dragController.clearFlags(~WidgetDragController.FLAG_MOVE_UNHANDLED);
		}
		return result;
	}
	
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new WidgetContainer.WidgetLayoutParams(getContext(), attrs);
	}
	  
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		return new WidgetContainer.WidgetLayoutParams(p);
	}
	  
	private int downX = 0, downY = 0;
	private int touchSlop;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returns true only while a drag is active, so in that case this layout takes the gesture
		// from its children.
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// Adding the scroll offset puts the point in the same content coordinates as child
				// hit rects and lp positions.
				final int eventX = (int) event.getX() + getScrollX();
				final int eventY = (int) event.getY() + getScrollY();
	        
				View view = findChildAt(eventX, eventY);
				final DragState state = this.dragState;
	        
				// On an empty spot the state describes a single cell under the touch.
				if (view == null) {
					final int[] cell = new int[2];
					computeCell(eventX, eventY, cell);
		          
					state.child = null;
					state.cellX = cell[0];
					state.cellY = cell[1];
					state.spanX = 1;
					state.spanY = 1;
					state.valid = (cell[0] >= 0) && (cell[1] >= 0) && (cell[0] < IconGridConfig.CELL_COUNT_X);
				} else {
					WidgetLayoutParams lp = (WidgetLayoutParams) view.getLayoutParams();
					state.child = view;
					state.cellX = lp.cellX;
					state.cellY = lp.cellY;
					state.spanX = lp.spanX;
					state.spanY = lp.spanY;
					state.valid = true;
					
					// The down point doubles as the first current point of a possible drag.
					container.setDragDownX(eventX);
					container.setDragDownY(eventY);
					container.setDragCurX(eventX);
					container.setDragCurY(eventY);
					if(dragController.isDragging()){
						cancelLongPress();
						
						// When the touched view is the one already being dragged, its bounds are
						// copied to the container, FLAG_HELD is raised if the touch falls inside
						// the cell, and the down point is kept for tap detection in onTouchEvent.
						if(view==container.getDragView()){
							container.setDragLeft(view.getLeft());
							container.setDragTop(view.getTop());
							container.setDragWidth(view.getMeasuredWidth());
							container.setDragHeight(view.getMeasuredHeight());
							
							if (container.isInsideCell(eventX,eventY)){
								dragController.setFlags(WidgetDragController.FLAG_HELD);
							}
							
							if(dragController.isDragging()) {
					            downX = eventX;
					            downY = eventY;
					        }
							
						}
						// Called for whichever child was touched, including the current drag view.
						container.beginDrag(view);
					}
				}
	        
				setTag(state);
				break;
			}
	 		case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
			    // Up or cancel resets the state to a sentinel: cell -1, span 0, invalid.
			    final DragState state = this.dragState;
				state.child = null;
				state.cellX = -1;
				state.cellY = -1;
				state.spanX = 0;
				state.spanY = 0;
				state.valid = false;
	        
				setTag(state);
	        
				if (dragController.isDragging()){
					container.finishDrag();
				}
				
				break;
			}
		}
	    
		return dragController.isDragging();
	}
	  
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // lp.x, lp.y, lp.width and lp.height are the pixel values set by lp.resolve during
        // onMeasure.
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            View v = getChildAt(i);
            WidgetLayoutParams lp = (WidgetLayoutParams) v.getLayoutParams();
          
            final int childLeft = lp.x;
            final int childTop = lp.y;
            final int childWidth = lp.width;
            final int childHeight = lp.height;
          
            v.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            // Keeps the container's stored position of the drag view in step with its laid-out
            // position.
            if(v==container.getDragView()){
				container.setDragLeft(lp.x);
				container.setDragTop(lp.y);
			}
        }
    }
	  
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    
	    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	    // Cached for the clamp in drawDragPreview.
	    measuredWidth=widthSize;
	    
	    int count = getChildCount();
	    int maxCellY = 0;
	    for(int i = 0; i < count; i++){
	      View v = getChildAt(i);
	      
	      WidgetLayoutParams lp = (WidgetLayoutParams) v.getLayoutParams();
	      lp.resolve(container.getCellWidth(), container.getCellHeight(), container.getWidthGap(), container.getHeightGap()
	    		  ,container.getPaddingTopExtra(),container.getPaddingBottomExtra());
	      
	      // One past the lowest row any child covers: a child at cellY 2 with spanY 2 gives 4.
	      maxCellY = maxCellY < (lp.cellY + lp.spanY) ? (lp.cellY + lp.spanY) : maxCellY;
	      
	      if(lp.needsId) {
	    	  int id = getId();
	    	  // Packs the low byte of this layout's id into bits 16-23, cellX into bits 8-15 and
	    	  // cellY into bits 0-7. For example id 3, cellX 2 and cellY 1 give 0x030201; anything
	    	  // above 255 keeps only its low byte.
	    	  int idx = (id & 0xFF) << 16 | (lp.cellX & 0xFF) << 8 | (lp.cellY & 0xFF);
	          v.setId(idx);
	          lp.needsId = false;
	      }
	      
	      v.measure(MeasureSpec.makeMeasureSpec(lp.width,
	              MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height,
	              MeasureSpec.EXACTLY));
	    }
	  
	    // Example: 3 rows, cellHeight 100, heightGap 10 and bottom extra 20 give 300 + 20 + 20 =
	    // 340. With no children, maxCellY 0 leaves minus one gap plus the extra, which can be
	    // negative.
	    int measuredHeight = maxCellY * container.getCellHeight()
	    		+ ((maxCellY - 1) * container.getHeightGap())
	    		+ container.getPaddingBottomExtra();
	    
	    measuredHeight = measuredHeight < 0 ? 0 : measuredHeight;
	    
	    if(dragController.isDragging()) {
	      // while dragging, leave room below the content, capped at the full grid height
	      measuredHeight = measuredHeight * 2;
	      // Full grid height: 5 rows of 100 with gap 10 is 540, so a doubled 340 (680) is cut to
	      // 540.
	      int fixed_measuredheight = container.getCellCountY() * container.getCellHeight()
	    		  + ((container.getCellCountY() - 1) * container.getHeightGap());
	      measuredHeight = measuredHeight > fixed_measuredheight ?
	    		  fixed_measuredheight : measuredHeight;
	    }
	    
	    // The result never falls below the container's minimum height.
	    setMeasuredDimension(widthSize,
	            measuredHeight<container.getMinMeasuredHeight()?
	            		container.getMinMeasuredHeight()
	            :measuredHeight);
	  
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // While a drag is active every event is consumed, whatever happens below.
	    if(dragController.isDragging()){
	      int action = event.getAction();
	      int x = (int) event.getX();
	      int scrollX = x + getScrollX();
	      int y = (int) event.getY();
	      int scrollY = y + getScrollY();
	      
	      switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_MOVE: {
	          if(dragController.isDragEnabled()){
	            // Moves that land exactly on the drag start point are ignored.
	            if (scrollX != container.getDragStartX() || scrollY != container.getDragStartY()) {
	              
	              container.setDragCurX(scrollX);
				  container.setDragCurY(scrollY);
	              
	              // A non-widget drag moves the target cell; a widget drag only changes the drag
	              // image's alpha depending on whether the finger is inside the cell.
	              if (!dragController.isWidgetDrag()) {
	            	int dropCell=container.getDropCell();
					container.setCurrentCell(dropCell);
					container.updateCell();
	              } else {
	                if (container.isInsideCell(scrollX, scrollY)) {
	                  
	                  dragController.getDragView().setAlpha(100);
	                } else {
	                  dragController.getDragView().setAlpha(255);
	                }
	              }
	              
	              container.getWorkspace().invalidate();
	            }
	          }
	          break;
	        }
	        case MotionEvent.ACTION_UP: {
	          
	          View clickview = null;
	          // downX and downY come from onInterceptTouchEvent, and 0 means not recorded, so a
	          // down on row or column 0 never counts as a tap. A tap within touchSlop on the drag
	          // view opens a BubbleTextView through the launcher with its ShortcutInfo tag.
	          if (dragController.isDragging() && !dragController.isWidgetDrag()) {
	              int deltaX = Math.abs(downX - scrollX);
	              int deltaY = Math.abs(downY - scrollY);
	              
	              // a short tap on the dragged view counts as a click
	              if (downX != 0 && downY != 0 && deltaX < touchSlop
	                  && deltaY < touchSlop) {
	                clickview = findChildAt(scrollX, scrollY);

	                if (container.getDragView() == clickview) {
	                  final Launcher launcher = container.getWorkspace().getLauncher();
	                  if (launcher != null) {
	                    if (clickview instanceof BubbleTextView) {
	                  	  ShortcutInfo shortcutInfo = (ShortcutInfo) clickview.getTag();
	                        launcher.handleItemClick(clickview, shortcutInfo);
	                     
	                    }
	                  }
	                }
	                downX = 0;
	                downY = 0;
	              }
	          }
	          
	          // A tap on some other child moves the drag to that child before the drag is
	          // finished.
	          if(clickview != null && !dragController.isWidgetDrag()) {
	            
	            if(container.getDragView() != clickview) {
	              
	              container.beginDrag(clickview);
	              
	            }
	          }
	          
	          // The drag is finished first and the pending layout is applied after it, in that
	          // order, on every up.
	          container.finishDrag();
	          container.applyPendingLayout();
	          break;
	        }
	      }
	      
	      // The base handling still runs, but its result is ignored in favour of true.
	      super.onTouchEvent(event);
	      return true;
		}
	    return super.onTouchEvent(event);
	}
	@Override
	protected void setChildrenDrawingCacheEnabled(boolean enabled) {
		  // Enables the cache on each child and builds it at once with auto-scaling on.
		  final int count = getChildCount();
		  for (int i = 0; i < count; i++) {
			  final View view = getChildAt(i);
			  view.setDrawingCacheEnabled(enabled);
			  // Update the drawing caches
			  view.buildDrawingCache(true);
		  }
	}
	  
	@Override
	protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
		super.setChildrenDrawnWithCacheEnabled(enabled);
	}
	
	/**
	 * The new grid is not rebuilt from the current children; later adds and removes mark cells on
	 * it directly.
	 */
	public void setMapGrid(CellGrid mapGrid) {
		this.mapGrid=mapGrid;
	}
}
