/*
 * Holds the six string fields of one map annotation (identifier, map location, label, normalized
 * centroid, SVG path and bounding box) and turns the geometric strings into Android graphics
 * types. Instances come from explicit values, from a ContentValues row keyed by EntityColumns, or
 * from a Parcel. writeToParcel and the Parcel constructor must keep the same six-field order, or
 * unparcelled fields land in the wrong slots. Equality and toString go by uuid alone.
 */
package com.sollezo.map;

import android.content.ContentValues;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollezo.database.generated.EntityColumns;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class AnnotationWrapper implements Parcelable {
	/**
	 * Splits the centroid text on commas, takes the number after the colon in the first piece and
	 * the number between the colon and the closing brace in the second. For example,
	 * {"x":0.25,"y":0.5} gives the pieces {"x":0.25 and "y":0.5}, which yield the point (0.25,
	 * 0.5). Parse errors are not caught here and reach the caller.
	 */
	public static PointF getCentroidNormalizedPoint(String centroidNormalized) {
		String[] arrStrComas = centroidNormalized.split(",");
		double centroidX = Double.parseDouble(arrStrComas[0].substring(arrStrComas[0].indexOf(":") + 1));
		double centroidY = Double.parseDouble(arrStrComas[1].substring(arrStrComas[1].indexOf(":") + 1, arrStrComas[1].indexOf("}")));
		PointF centroidRelative = new PointF((float)centroidX, (float)centroidY);
		return centroidRelative;
	}

	public String getBoundingBoxNormalized() {
		return boundingBoxNormalized;
	}

	/**
	 * Reads x, y, w and h from the bounding-box JSON and turns width and height into right and
	 * bottom edges, so x 0.1 and w 0.2 give left 0.1 and right 0.3. It returns null when there is
	 * no box, and also when parsing fails or a key is missing, after printing the exception.
	 */
	public RectF toRectF() {
		try {
			if (boundingBoxNormalized != null) {
				JSONObject boundingBoxJSON = new JSONObject(boundingBoxNormalized);

				float left = (float) boundingBoxJSON.getDouble("x");
				float top = (float) boundingBoxJSON.getDouble("y");
				float width = (float) boundingBoxJSON.getDouble("w");
				float height = (float) boundingBoxJSON.getDouble("h");

				return new RectF(left, top, left + width, top + height);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public PointF getCentroidPoint() {
		if (centroidNormalized != null)
			return getCentroidNormalizedPoint(centroidNormalized);
		return null;
	}
	
	public String getMapLocation() {
		return mapLocation;
	}
	
	/**
	 * Splits the trimmed path on single spaces and takes each M or L token, in either case, with
	 * the next two tokens as one vertex; other tokens are skipped. For example, "M 0.1 0.2 L 0.3
	 * 0.4 Z" gives two points. A command missing its y value makes the whole result null.
	 */
	public PointF[] parseSvgPathPoints() {
		if (svgPathNormalized == null)
			return null;
		
		List<PointF> listPoints = new ArrayList<PointF>();
		String[] arrStrSpaces = svgPathNormalized.trim().split(" ");
		for (int i = 0; i < arrStrSpaces.length; i++) {
			if (arrStrSpaces[i].equalsIgnoreCase("M") || arrStrSpaces[i].equalsIgnoreCase("L")) {
				float pointX = (float)(Double.parseDouble(arrStrSpaces[i + 1]) * 1);
				if (i + 2 >= arrStrSpaces.length)
					return null;
				float pointY = (float)(Double.parseDouble(arrStrSpaces[i + 2]) * 1);
				listPoints.add(new PointF(pointX, pointY));
			}
		}
			
		return listPoints.toArray(new PointF[listPoints.size()]);
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (((AnnotationWrapper)o).uuid.equalsIgnoreCase(this.uuid)) {
			return true;
		}
		return false;
	}
	
	public String getSvgPathNormalized() {
		return svgPathNormalized;
	}
	
	public String getCentroidNormalized() {
		return centroidNormalized;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	/**
	 * String.equalsIgnoreCase only matches strings of equal length, so annotations that equals
	 * treats as the same always share this hash.
	 */
	@Override
	public int hashCode() {
		return uuid.length();
	}
	
	@NotNull
	@Override
	public String toString() {
		return uuid;
	}

	public final String uuid;
	public final String mapLocation;
	public final String label;
	public final String centroidNormalized;
	public final String svgPathNormalized;
	public final String boundingBoxNormalized;
	
	public AnnotationWrapper(String uuid, String mapLocation, String label, String centroidNormalized, String svgPathNormalized, String boundingBoxNormalized) {
		this.uuid = uuid;
		this.mapLocation = mapLocation;
		this.label = label;
		this.centroidNormalized = centroidNormalized;
		this.svgPathNormalized = svgPathNormalized;
		this.boundingBoxNormalized = boundingBoxNormalized;
	}
	
	public AnnotationWrapper(ContentValues values) {
		this.uuid = values.getAsString(EntityColumns.UUID);
		this.mapLocation = values.getAsString(EntityColumns.MAP_LOCATION);
		this.label = values.getAsString(EntityColumns.LABEL);
		this.centroidNormalized = values.getAsString(EntityColumns.CENTROID_NORMALIZED);
		this.svgPathNormalized = values.getAsString(EntityColumns.SVG_PATH_NORMALIZED);
		this.boundingBoxNormalized = values.getAsString(EntityColumns.BOUNDING_BOX_NORMALIZED);
	}

	/**
	 * Fields are read in the same order writeToParcel writes them.
	 */
	public AnnotationWrapper(Parcel parcel) {
		uuid = parcel.readString();
		mapLocation = parcel.readString();
		label = parcel.readString();
		centroidNormalized = parcel.readString();
		svgPathNormalized = parcel.readString();
		boundingBoxNormalized = parcel.readString();
	}

	public static final Parcelable.Creator<AnnotationWrapper> CREATOR = new Parcelable.Creator<AnnotationWrapper>() {
		public AnnotationWrapper createFromParcel(Parcel in) {
			return new AnnotationWrapper(in);
		}

		public AnnotationWrapper[] newArray(int size) {
			return new AnnotationWrapper[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(mapLocation);
		dest.writeString(label);
		dest.writeString(centroidNormalized);
		dest.writeString(svgPathNormalized);
		dest.writeString(boundingBoxNormalized);
	}
}
