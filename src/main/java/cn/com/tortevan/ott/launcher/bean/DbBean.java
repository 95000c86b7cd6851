/*
 * Stores a record's fixed columns (id, package and display name, sequence, row, column) plus a
 * JSON object of extra values, and moves subclass fields in and out of that JSON and of Android
 * parcels by reflection. Fields marked @Persistence are copied into the JSON by getValue and back
 * out by setValue. Fields marked @Flowable are appended after the fixed columns in writeToParcel
 * and read back in the same order. Both reflective paths resolve the class whose name is held in
 * pkgName, and the serialized value lists its keys in sorted order.
 */
package cn.com.tortevan.ott.launcher.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.com.tortevan.ott.launcher.annotation.Flowable;
import cn.com.tortevan.ott.launcher.annotation.Persistence;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

/**
 * All the beans stored into database
 * should extend this class.
 *
 */
public class DbBean implements Parcelable {

	/**
	 * Joins items in put(String, Collection) through Arrays.toString and splits them in
	 * getCollection, so an item that itself contains ", " comes back as two items.
	 */
	private static final String SEPARATOR = ", ";
	
	protected long id = 0;
	protected String pkgName = "";
	protected String name = "";
	/**
	 * -1 is the unset value for sequence, row and column.
	 */
	protected long sequence = -1;
	protected long row = -1;
	protected long column = -1;
	/**
	 * Extra values keyed by field name; its String form is what getValue hands out and setValue
	 * accepts.
	 */
	protected JSONObject value = new JSONObject();
	/**
	 * True when value has been modified since cachedJsonValue was built or set; it starts true so
	 * the first getValue builds the string.
	 */
	private boolean changed = true;
	private String cachedJsonValue = "";

	public DbBean() {
		this.id = 0;
		this.pkgName = "";
		this.sequence = -1;
		this.row = -1;
		this.column = -1;
		this.value = new JSONObject();
		this.changed = true;
		this.cachedJsonValue = "";
	}
	
	public DbBean(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Takes only the name and layout columns from the AppBean; id stays 0 and value stays the
	 * empty JSON object from the field initializer.
	 */
	public DbBean(AppBean appBean) {
		this.pkgName = appBean.getPkgName();
		this.name = appBean.getName();
		this.sequence = appBean.getSequence();
		this.row = appBean.getRow();
		this.column = appBean.getColumn();
	}
	
	public DbBean(DbBean bean) {
		this.id = bean.getId();
		this.pkgName = bean.getPkgName();
		this.name = bean.getName() ;
		this.sequence = bean.getSequence();
		this.row = bean.getRow();
		this.column = bean.getColumn();
		this.setValue(bean.getValue());
	}
	
	public String toString() {
		return "AppBean [ id=" + this.id + ", pkgName=" + this.pkgName
				+ ", name=" + this.name + ", sequence=" + this.sequence + ", row=" 
				+ this.row + ", column=" + this.column + ", value=" + this.value 
				+ ", changed=" + this.changed + "]";
	}

	private void readFromParcel(Parcel in) {
		this.id = in.readLong();
		this.pkgName = in.readString();
		this.name = in.readString();
		this.sequence = in.readLong();
		this.row = in.readLong();
		this.column = in.readLong();
		this.setValue(in.readString());
		
		readFlowableFormParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		
		// An empty pkgName is written as the class name, so the reader receives a name it can pass
		// to Class.forName.
		if(!TextUtils.isEmpty(this.pkgName)) {
			dest.writeString(this.pkgName);
		}else{
			dest.writeString(this.getClass().getName());
		}
		
		if(!TextUtils.isEmpty(this.name)) {
			dest.writeString(this.name);
		}else{
			dest.writeString(this.getClass().getName());
		}
		
		dest.writeLong(this.sequence);
		dest.writeLong(this.row);
		dest.writeLong(this.column);
		// getValue runs before the @Flowable fields are written; when pkgName is empty it fills it
		// with the runtime class name, so the Class.forName lookup in writeFlowableToParcel has a
		// name to resolve.
		dest.writeString(this.getValue());
		writeFlowableToParcel(dest);
	}
	
	/**
	 * Builds a plain DbBean from the parcel, whatever class wrote it.
	 */
	public static final Parcelable.Creator<DbBean> CREATOR = new Parcelable.Creator<DbBean>() {
		@Override
		public DbBean createFromParcel(Parcel in) {
			return new DbBean(in);		
		}
		@Override
		public DbBean[] newArray(int size) {
			return new DbBean[size];
		}
	};
	
	@Override
	public int hashCode() {
		// Covers the same fields as equals and leaves out value. Each long is folded into an int
		// by XOR of its high and low halves; for example, a row of -1 contributes 0 because both
		// halves are all ones.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + ((pkgName == null) ? 0 : pkgName.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + (int) (this.sequence ^ (this.sequence >>> 32));
		result = prime * result + (int) (this.row ^ (this.row >>> 32));
		result = prime * result + (int) (this.column ^ (this.column >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a DbBean with
		// identical columns.
		if (getClass() != obj.getClass())
			return false;
		DbBean other = (DbBean) obj;
		if (pkgName == null) {
			if (other.pkgName != null)
				return false;
		} else if (!pkgName.equals(other.pkgName))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (this.id != other.id)
			return false;
		if (this.sequence != other.sequence) {
			return false;
		}
		if (this.row != other.row) {
			return false;
		}
		if (this.column != other.column) {
			return false;
		}
		return true;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	public long getColumn() {
		return column;
	}
	public void setColumn(long column) {
		this.column = column;
	}
	public long getRow() {
		return row;
	}
	public void setRow(long row) {
		this.row = row;
	}

	/**
	 * Syncs the annotated fields into the JSON, as they may have been assigned directly, and
	 * rebuilds the string only when something changed since the last build or setValue.
	 */
	public String getValue() {
		// Copies the current @Persistence field values into value; each put also marks changed.
		this.getPersistenceAttribute();
		if (this.changed) {
			this.cachedJsonValue = this.getString(this.value);
			this.changed = false;
		}
		return this.cachedJsonValue;
	}

	/**
	 * Writes the keys in sorted order, for example {"b":1,"a":2} becomes {"a":2,"b":1}, so the
	 * same contents always give the same string. A JSONException is printed and not rethrown.
	 */
	private String getString(JSONObject value) {
		JSONStringer stringer = new JSONStringer();
		SortedSet<String> names = this.getSortedSetOfName(value);
		try {
			stringer.object();
			Iterator<String> iter = names.iterator();
			while (iter.hasNext()) {
				String name = iter.next();
				stringer.key(name).value(value.get(name));
			}
			stringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stringer.toString();
	}

	private SortedSet<String> getSortedSetOfName(JSONObject value) {
		SortedSet<String> names = new TreeSet<String>();
		Iterator<String> iter = value.keys();
		while (iter.hasNext()) {
			names.add(iter.next());
		}
		return names;
	}

	public void setValue(String value) {
		try {
			this.value = (JSONObject) new JSONTokener(value).nextValue();
			this.changed = false;
			this.cachedJsonValue = value;
			this.setPersistenceAttribute();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Each put records the value and marks changed so the next getValue rebuilds the cached
	 * string; a JSONException from the JSON object is swallowed.
	 */
	protected void put(String name, boolean value) {
		try {
			this.value.put(name, value);
			this.changed = true;
		} catch (JSONException e) {
		}
	}
	
	protected void put(String name, int value) {
		try {
			this.value.put(name , value);
			this.changed = true;
		} catch (JSONException e) {
		}
	}
	
	protected void put(String name, long value) {
		try {
			this.value.put(name, value);
			this.changed = true;
		} catch (JSONException e) {
		}
	}
	
	protected void put(String name, String value) {
		try {
			this.value.put(name, value);
			this.changed = true;
		} catch (JSONException e) {
		}
	}

	/**
	 * JSONObject rejects NaN and infinite numbers with a JSONException, so such a value is
	 * silently not stored.
	 */
	protected void put(String name, double value) {
		try {
			this.value.put(name, value);
			this.changed = true;
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Example: a collection of a and b gives "[a, b]" from Arrays.toString, and cutting the
	 * brackets stores "a, b". An empty or null collection is stored as "".
	 */
	protected void put(String name, Collection<String> collecton) {
		String value = "";
		if (collecton == null || collecton.isEmpty()) {
			value = "";
		}else{
			value = Arrays.toString(collecton.toArray());
			value = value.substring(1, value.length() - 1);
		}
		put(name, value);
	}
	
	/**
	 * The typed getters return false, 0 or 0.0 when the key is missing or cannot be converted,
	 * because the JSONException is swallowed.
	 */
	protected boolean getBoolean(String name) {
		boolean result = false;
		try {
			result = this.value.getBoolean(name);
		} catch (JSONException e) {
		}
		return result;
	}
	
	protected int getInt(String name) {
		int result = 0;
		try {
			result = this.value.getInt(name);
		} catch (JSONException e) {
		}
		return result;
	}
	
	protected long getLong(String name) {
		long result = 0;
		try {
			result = this.value.getLong(name);
		} catch (JSONException e) {
		}
		return result;
	}
	
	protected double getDouble(String name) {
		double result = 0;
		try {
			result = this.value.getDouble(name);
		} catch (JSONException e) {
		}
		return result;
	}
	
	/**
	 * Returns null for a missing key; setPersistenceAttribute stores that null into String fields.
	 */
	public String getString(String name) {
		String result = null;
		try {
			result = this.value.getString(name);
		} catch (JSONException e) {
		}
		return result;
	}
	
	/**
	 * Splits on SEPARATOR, for example "a, b" gives [a, b]. A missing or empty entry gives an
	 * empty list, never null.
	 */
	protected Collection<String> getCollection(String name) {
		List<String> list = new ArrayList<String>();
		String value = getString(name);
		if(!TextUtils.isEmpty(value)){
			String []array = value.split(SEPARATOR);
			for(String s : array){
				list.add(s);
			}
			return list;
		}else{
			return list;
		}
	}
	
	private void getPersistenceAttribute(){
		try {		
			if(TextUtils.isEmpty(this.pkgName)){
				this.pkgName = this.getClass().getName();
			}	
			
			Class<?> cls = Class.forName(this.pkgName);
			Field[]  fields = cls.getDeclaredFields();
			
			for(Field field : fields){
				field.setAccessible(true);
				if(field.isAnnotationPresent(Persistence.class)){
					if(field.getType() == boolean.class){
						this.put(field.getName(), field.getBoolean(this));
					}
					if(field.getType() == int.class){
						this.put(field.getName(), field.getInt(this));
					}
					if(field.getType() == long.class){
						this.put(field.getName(), field.getLong(this));
					}
					if(field.getType() == double.class){
						this.put(field.getName(), field.getDouble(this));
					}
					if(field.getType() == String.class){
						if(field.get(this) == null){
							this.put(field.getName(), "");
						}else{
							this.put(field.getName(), field.get(this).toString());
						}				
					}
					// Only a field declared exactly as Collection<String> matches; fields declared
					// as List or Set are skipped.
					if(field.getType() == Collection.class
							&& field.getGenericType().toString().equals("java.util.Collection<java.lang.String>")){
						this.put(field.getName(), (Collection<String>)field.get(this));
					}			
				}
			}			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	private void setPersistenceAttribute(){
		try {		
			if(TextUtils.isEmpty(this.pkgName)){
				this.pkgName = this.getClass().getName();
			}
			
			Class<?> cls = Class.forName(this.pkgName);
			Field[]  fields = cls.getDeclaredFields();
	
			for(Field field : fields){				
				field.setAccessible(true);
				if(field.isAnnotationPresent(Persistence.class)){
					String name = field.getName();			
					if(field.getType() == boolean.class){
						field.setBoolean(this, this.getBoolean(name));
					}
					if(field.getType() == int.class){
						field.setInt(this, this.getInt(name));
					}
					if(field.getType() == long.class){
						field.setLong(this, this.getLong(name));
					}
					if(field.getType() == double.class){
						field.setDouble(this, this.getDouble(name));
					}
					if(field.getType() == String.class){
						field.set(this, this.getString(name));
					}
					if(field.getType() == Collection.class
							&& field.getGenericType().toString().equals("java.util.Collection<java.lang.String>")){
						field.set(this, this.getCollection(name));
					}				
				}
			}				
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	private void writeFlowableToParcel(Parcel dest) {
		try {		
			Class<?> cls = Class.forName(this.pkgName);
			Field[]  fields = cls.getDeclaredFields();
			
			for(Field field : fields){
				field.setAccessible(true);
				if(field.isAnnotationPresent(Flowable.class)){
					if(field.getType() == boolean.class){
						dest.writeInt(field.getBoolean(this)?1:0);
					}
					if(field.getType() == int.class){
						dest.writeInt(field.getInt(this));
					}
					if(field.getType() == long.class){
						dest.writeLong(field.getLong(this));
					}
					if(field.getType() == double.class){
						dest.writeDouble(field.getDouble(this));
					}
					if(field.getType() == String.class){
						if(field.get(this) == null){
							dest.writeString("");
						}else{
							dest.writeString(field.get(this).toString());
						}				
					}
				}
			}			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	private void readFlowableFormParcel(Parcel in) {
		try {		
			Class<?> cls = Class.forName(this.pkgName);
			Field[]  fields = cls.getDeclaredFields();
			
			for(Field field : fields){
				field.setAccessible(true);
				if(field.isAnnotationPresent(Flowable.class)){
					if(field.getType() == boolean.class){
						field.setBoolean(this, in.readInt()==1);
					}
					if(field.getType() == int.class){
						field.setInt(this, in.readInt());
					}
					if(field.getType() == long.class){
						field.setLong(this, in.readLong());
					}
					if(field.getType() == double.class){
						field.setDouble(this, in.readDouble());
					}
					if(field.getType() == String.class){
						field.set(this, in.readString());
					}
				}
			}			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
