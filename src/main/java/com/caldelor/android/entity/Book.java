/*
 * Carries one book between storage, the reader and the UI, and can be Java-serialized together
 * with its chapter lists. The constructors build it from a bare file path, from a name, path and
 * size, from a short row form, or from a full set of values matching the bookshelf table columns.
 * Equality and hashing look only at readtime, so two books count as equal exactly when their read
 * timestamps match, whatever their names or paths.
 */
package com.caldelor.android.entity;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Book implements Serializable{
	
	private Integer id;
	
	private Integer bookId;
	
	private String name;
	
	private String author;
	
	private String path;
	
	private String thumb;
	
	private String intro;
	
	private int fee = 0;
	
	private Integer lastChapter;
	
	/**
	 * Defaults to the creation time in milliseconds, so even a book from the no-arg constructor
	 * has a readtime for equals and hashCode.
	 */
	private Long readtime = System.currentTimeMillis();
	
	private Long size;
	
	private Long currentNumber = 0L;
	
	private Integer status = 1;
	
	private Integer isUpdate = 0;

	private Integer isBuy = 0;

	private Integer isDownover = 0;
	
	private Integer isCooperate = 0;
	
	private Integer buyType = 0;
	
	private List chapters;
	
	private List chapterCache;
	
	private int comment; // 总评
	
	private Map commentMap; // 书评

	private String remark;

	private  int lastReadPos = 0;
	
	/**
	 * Has no bookshelf column and is left out of toString and equals.
	 */
	private boolean selected;

	private int filestate;
	
	public Book() {
		super();
	}

	/**
	 * Derives the name from the last path segment minus its last extension. For example
	 * "/sdcard/books/story.txt" gives "story", and "story" stays "story". A path with no slash
	 * uses the whole string, because lastIndexOf gives -1 and +1 makes 0. The size comes from
	 * File.length, which is 0 for a missing file.
	 */
	public Book(String path)
	{
		super();
		filestate=0;
		// 以去掉扩展名的文件名作为书名
		String fileName = path.substring(path.lastIndexOf("/")+1 , path.length());
		this.name = fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
		this.path = path;
		this.readtime = System.currentTimeMillis();
		File file=new File(path);
		this.size = file.length();
		this.isUpdate = 0;
	}

	/**
	 * Leaves bookId null and filestate at 0; only the row id and display fields are filled.
	 */
	public Book(int _id,String name, String path, String thumb, Long readtime, Long size, Long currentNumber) {
		super();
		this.id=_id;
		this.name = name;
		this.path = path;
		this.thumb = thumb;
		this.readtime = readtime;
		this.size = size;
		this.currentNumber = currentNumber;
	}
	
	public Book(String name, String path, Long size) {
		super();
		filestate=0;
		this.name = name;
		this.path = path;
		this.readtime = System.currentTimeMillis();
		this.size = size;
		this.isUpdate = 0;
	}
	
	public Book(Integer id,int filestate,Integer bookId, String name, String author, String path, String thumb,
			int fee, Integer lastChapter,Long readtime, Long size,
			Long currentNumber, Integer status, Integer isUpdate, Integer isBuy, Integer isDownover,Integer isCooperate,Integer buyType) {
		super();
		this.id=id;
		this.filestate=filestate;
		this.bookId = bookId;
		this.name = name;
		this.author = author;
		this.path = path;
		this.thumb = thumb;
		this.fee = fee;
		this.lastChapter = lastChapter;
		this.readtime = readtime;
		this.size = size;
		this.currentNumber = currentNumber;
		this.status = status;
		this.isUpdate = isUpdate;
		this.isBuy = isBuy;
		this.isDownover = isDownover;
		this.isCooperate = isCooperate;
		this.buyType = buyType;
	}

	public int getFilestate() {
		return filestate;
	}

	public void setFilestate(int filestate) {
		this.filestate = filestate;
	}

	/**
	 * Returns bookId, while setId writes id. The row id is read back through getBookIdValue.
	 */
	public Integer getId() {
		return bookId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}


	public Long getReadtime() {
		return readtime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public Long getCurrentNumber() {
		return currentNumber;
	}

	public void setCurrentNumber(Long currentNumber) {
		this.currentNumber = currentNumber;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getIsUpdate() {
		return isUpdate;
	}

	public Integer getLastChapter() {
		return lastChapter;
	}
	
	public int getLastReadPos() {
		return lastReadPos;
	}

	public void setLastReadPos(int lastReadPos) {
		this.lastReadPos = lastReadPos;
	}

	public void setLastChapter(Integer lastChapter) {
		this.lastChapter = lastChapter;
	}

	public void setIsCooperate(Integer isCooperate) {
		this.isCooperate = isCooperate;
	}
	
	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public Integer getIsDownover() {
		return isDownover;
	}

	/**
	 * Reads id, the field that setId writes.
	 */
	public Integer getBookIdValue() {
		return id;
	}

	public List getChapters() {
		return chapters;
	}

	public void setChapters(List chapters) {
		this.chapters = chapters;
	}

	public Integer getIsCooperate() {
		return isCooperate;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public Integer getBuyType() {
		return buyType;
	}

	public void setBuyType(Integer buyType) {
		this.buyType = buyType;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	/**
	 * Prints chapterCache under the label "chapters"; the chapters list itself is not printed.
	 */
	@Override
	public String toString() {
		return "Book [_id=" + id + ", filestate=" + filestate + ", bookId=" + bookId + ", name=" + name + ", author="
				+ author + ", path=" + path + ", thumb=" + thumb + ", intro=" + intro + ", fee=" + fee
				+ ", lastChapter=" + lastChapter + ", readtime=" + readtime + ", size=" + size + ", currentNumber="
				+ currentNumber + ", status=" + status + ", isUpdate=" + isUpdate + ", isBuy=" + isBuy
				+ ", isDownover=" + isDownover + ", isCooperate="
				+ isCooperate + ", buyType=" + buyType + ", chapters=" + chapterCache + ", comment=" + comment + ", comments="
				+ commentMap + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		Book other = (Book) obj;
		// Two null readtimes also count as equal, so books without timestamps all match each
		// other.
		if (readtime == null ? other.readtime != null : !readtime.equals(other.readtime))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same single field equals compares, which keeps the two consistent in HashSet
		// and HashMap.
		return readtime == null ? 0 : readtime.hashCode();
	}
	
	
}
