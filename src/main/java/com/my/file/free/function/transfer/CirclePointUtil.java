/*
 * Keeps a static, shared list of points around a circle and a pool of their indices, so they can
 * be handed out in random order without repeats. Callers fill the points with fillArcPoints and
 * then fillSemiArcPoints, call resetIndexPool, and then draw indices with pollIndex.
 */
package com.my.file.free.function.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * 画圆点的工具类<br>
 * 用于求圆上的点坐标
 */
public class CirclePointUtil {

	public static int sectorCount = 6;
	public static int smallSectorCount = 2;
	
	public static int emptyIndex = -2;

	public static List<int[]> points = new ArrayList<int[]>();
	public static List<Integer> indexPool = new ArrayList<Integer>();

	/**
	 * Fills the points only when the list is empty and the centre and radius are all non-zero.
	 */
	public static void fillArcPoints(int ox, int oy, int r){
		if(points.size() > 0){
			return;
		}
		if(ox == 0 || oy == 0 || r == 0){
			return;
		}
		
		int s = sectorCount;
		// With 6 sectors the step is 60 degrees, giving angles -150, -90, -30, 30, 90 and 150,
		// which is six points.
		int c = Math.round(360 / s);
		for(int i = -150; i <= 150; i += c){
			int x = (int)(ox + r * Math.cos(i * Math.PI / 180));
			int y = (int)(oy + r * Math.sin(i * Math.PI / 180));
			int[] pos = new int[]{x, y};
			points.add(pos);
			if(--s == 0){
				break;
			}
		}
	}
	
	public static void fillSemiArcPoints(int ox, int oy, int r){
		// Runs only while the list holds six or fewer points: after fillArcPoints it appends two
		// points, making 8, and any later call sees 8 and returns.
		if(points.size() > sectorCount){
			return;
		}
		if(ox == 0 || oy == 0 || r == 0){
			return;
		}
		
		int s = smallSectorCount;
		// With 2 sectors the step is 180, so the angles are -180 and 0 and two points are added.
		int c = Math.round(360 / s);
		for(int i = -180; i <= 0; i += c){
			int x = (int)(ox + r * Math.cos(i * Math.PI / 180));
			int y = (int)(oy + r * Math.sin(i * Math.PI / 180));
			int[] pos = new int[]{x, y};
			points.add(pos);
			if(--s == 0){
				break;
			}
		}
	}

	public static void resetIndexPool(){
		indexPool.clear();
		for(int i = 0; i < points.size(); i++){
			indexPool.add(i);
		}
	}

	/**
	 * Returns -1 when the pool is empty; otherwise it removes a random entry and returns it, so
	 * each index comes out once until the next reset.
	 */
	public static int pollIndex(){
		if(indexPool.size() == 0){
			return -1;
		}
		int rIndex = randomBelow(indexPool.size());
		int pIndex = indexPool.get(rIndex);
		if(rIndex >= indexPool.size()){
			pIndex = emptyIndex;
		}else{
			indexPool.remove(rIndex);
		}
		return pIndex;
	}
	
	public static int randomBelow(int end){
		int r = (int)(Math.random() * end);
		return r;
	}
	
	/**
	 * 指定圆上点
	 * @param r 半径
	 * @param i 角度
	 */
	public static int[] pointOnCircle(int ox, int oy, int r, int i) {
		// Angles are in degrees and the results are truncated to int; for example, centre
		// (100,100), radius 50 and angle 90 gives {100,150}.
		int x = (int)(ox + r * Math.cos(i * Math.PI / 180));
		int y = (int)(oy + r * Math.sin(i * Math.PI / 180));
		int[] pos = new int[]{x, y};
		return pos;
	}
	
	public static int randomBetween(int begin, int end) {
		// The result lies in [begin, end) when begin < end.
		int r = (int)(Math.random() * (end - begin)) + begin;
		return r;
	}
	
	/**
	 * 指定圆上点
	 * @param r 半径
	 * @param i 角度
	 */
	public static float[] floatPointOnCircle(int ox, int oy, float r, float i) {
		float x = (float)(ox + r * Math.cos(i * Math.PI / 180));
		float y = (float)(oy + r * Math.sin(i * Math.PI / 180));
		float[] pos = new float[]{x, y};
		return pos;
	}
	
}
