/*
 * Holds ten int counters, one for each span of hours named by its field, with a getter and setter
 * per field and no logic between them. PipettingTimeForOneDay has the same field layout in a
 * separate type, so the two must be kept in step by hand.
 */
package com.ralmevio.velnotia.device.api.model.mfbutton;

public class PipettingCounterForOneDay {

	/**
	 * The spans differ in width: by their names the first and last cover four hours and the rest
	 * two, so raw counts from different spans cover unequal time windows.
	 */
	private int from0HTo4H;
	private int from4HTo6H;
	private int from6HTo8H;
	private int from8HTo10H;
	private int from10HTo12H;
	private int from12HTo14H;
	private int from14HTo16H;
	private int from16HTo18H;
	private int from18HTo20H;
	private int from20HTo24H;
	
	/**
	 * Setters store the value as given; every counter defaults to 0 and nothing rejects negatives.
	 */
	public int getFrom0HTo4H() {
		return from0HTo4H;
	}
	
	public void setFrom0HTo4H(int from0HTo4H) {
		this.from0HTo4H = from0HTo4H;
	}
	
	public int getFrom4HTo6H() {
		return from4HTo6H;
	}
	
	public void setFrom4HTo6H(int from4HTo6H) {
		this.from4HTo6H = from4HTo6H;
	}
	
	public int getFrom6HTo8H() {
		return from6HTo8H;
	}
	
	public void setFrom6HTo8H(int from6HTo8H) {
		this.from6HTo8H = from6HTo8H;
	}
	
	public int getFrom8HTo10H() {
		return from8HTo10H;
	}
	
	public void setFrom8HTo10H(int from8HTo10H) {
		this.from8HTo10H = from8HTo10H;
	}
	
	public int getFrom10HTo12H() {
		return from10HTo12H;
	}
	
	public void setFrom10HTo12H(int from10HTo12H) {
		this.from10HTo12H = from10HTo12H;
	}
	
	public int getFrom12HTo14H() {
		return from12HTo14H;
	}
	
	public void setFrom12HTo14H(int from12HTo14H) {
		this.from12HTo14H = from12HTo14H;
	}
	
	public int getFrom14HTo16H() {
		return from14HTo16H;
	}
	
	public void setFrom14HTo16H(int from14HTo16H) {
		this.from14HTo16H = from14HTo16H;
	}
	
	public int getFrom16HTo18H() {
		return from16HTo18H;
	}
	
	public void setFrom16HTo18H(int from16HTo18H) {
		this.from16HTo18H = from16HTo18H;
	}
	
	public int getFrom18HTo20H() {
		return from18HTo20H;
	}
	
	public void setFrom18HTo20H(int from18HTo20H) {
		this.from18HTo20H = from18HTo20H;
	}
	
	public int getFrom20HTo24H() {
		return from20HTo24H;
	}
	
	public void setFrom20HTo24H(int from20HTo24H) {
		this.from20HTo24H = from20HTo24H;
	}
}
