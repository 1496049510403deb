/*
 * Carries one diary entry as plain mutable values. Every accessor is a bare read or write, so
 * strings stay null and numbers stay zero until set.
 */
package com.lorvivan;

public class DiaryInfo {

	int id;
	int type;
	String title;
	long date;
	/**
	 * The tag is a single String, while the tags screen edits a list of strings, so joining and
	 * splitting happen outside this class.
	 */
	String tag;
	String weather;
	String emotion;
	String content;
	/**
	 * The photos also fit in one String, and nothing here splits or validates it.
	 */
	String photos;
	String paper;
	String color;
	/**
	 * Text size and template index are raw ints with no range checks here.
	 */
	int text_size;
	int temp_index;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	public String getPaper() {
		return paper;
	}

	public void setPaper(String paper) {
		this.paper = paper;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getText_size() {
		return text_size;
	}

	public void setText_size(int text_size) {
		this.text_size = text_size;
	}

	public int getTemp_index() {
		return temp_index;
	}

	public void setTemp_index(int temp_index) {
		this.temp_index = temp_index;
	}

}
