package com.sollezo.map;

import android.graphics.PointF;

public class HotSpot {
	public PointF[] points;
	public AnnotationWrapper annon;

	public HotSpot(AnnotationWrapper ann) {
		annon = ann;
		// Null when the annotation has no SVG path, and contains then always returns false.
		points = ann.parseSvgPathPoints();
	}

	/**
	 * Even-odd ray test: toggles for each edge crossed by a ray running right from (x, y), so an
	 * odd count means inside. The first edge runs from the last point back to the first to close
	 * the shape. The half-open y range keeps a shared vertex from being counted twice.
	 */
	public boolean contains(float x, float y) {
		if (points == null || points.length == 0)
			return false;
		
		boolean oddNodes = false;
		float nodeX;
		float nodeY;
		float ptrX;
		float ptrY;
		int j = points.length - 1;
		nodeX = points[j].x;
		nodeY = points[j].y;

		for (int i = 0; i < points.length; i++) {
			ptrX = points[i].x;
			ptrY = points[i].y;
			if (ptrY != nodeY) { //ignore horizontal edges, they don't cross anything anyway
				float topX;
				float maxX;
				if(ptrX < nodeX) {
					topX = ptrX;
					maxX = nodeX;
				}
				else {
					topX = nodeX;
					maxX = ptrX;
				}
				//exclude edges entirely to the left of the point
				if (x < maxX) {
					if (ptrY < nodeY) {
						//this is a descending edge
						if (y >= ptrY && y < nodeY) {
							if (x < topX) {
								oddNodes = !oddNodes;
							}
							//point lies left of where the edge crosses its height
							else if ((double)(x - ptrX) < (double)(y - ptrY) / (nodeY - ptrY) * (nodeX - ptrX)) {
								oddNodes = !oddNodes;
							}
						}
					} else {
						//this is ascending edge
						if (y >= nodeY && y < ptrY) {
							if (x < topX) {
								oddNodes = !oddNodes;
							}
							//point lies left of where the edge crosses its height
							else if ((double)(x - nodeX) < (double)(y - nodeY) / (nodeY - ptrY) * (nodeX - ptrX)) {
								oddNodes = !oddNodes;
							}
						}
					}
				}
			}
			nodeX = ptrX;
			nodeY = ptrY;
		}

		return oddNodes;
	}

	public AnnotationWrapper getAnnotation() {
		return annon;
	}
}
