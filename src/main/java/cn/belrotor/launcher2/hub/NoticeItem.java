/*
 * Holds one notice as plain strings with getters and setters and no logic. PushMsgActivity reads
 * its type, title, content, id and url: a "POPUP" type is shown in a dialog, and any other type is
 * marked read and its url is opened.
 */
package cn.belrotor.launcher2.hub;

public class NoticeItem {
	

    private String id;
    /**
     * PushMsgActivity compares this with "POPUP" exactly, case included, to choose between a
     * dialog and opening the url.
     */
    private String type;
    private String subtitle;
    private String title;
    private String content;
    private String url;
    /**
     * The start and end times are kept as raw strings; nothing here parses or checks them.
     */
    private String startTime;
    private String endTime;
    private String tagName;
    private String buttonText;
    private String imageUrl;


	public String getType() {
		return this.type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getImageUrl() {
		return this.imageUrl;
	}
	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}
	public String getId() {
		return this.id;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getTitle() {
		return this.title;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return this.content;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public String getUrl() {
		return this.url;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getEndTime() {
		return this.endTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	
}
