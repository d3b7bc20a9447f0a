/*
 * A serializable project record covering identity, location, schedule, people, devices, steps,
 * risk and category data, plus a badge list and UI flags. The date getters normalise the stored
 * begin and end strings to a yyyy-MM-dd day, filling in a fixed default when a date is empty.
 * getProcess and the static getDelta both build on those normalised strings. Several helpers
 * derive storage key names from the item ID.
 */
package cn.com.zalrifen.decoration.domain;

import android.annotation.SuppressLint;

import cn.com.zalrifen.utils.UtilsTime;
import cn.com.zalrifen.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * ClassName: Project <br/> 
 * 项目
 */
public class Project implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private boolean isCurContact;
	private int ActiveChattingGroupID;
	private String Cycle;
	private ArrayList<Device> Devices;
	private int ItemID;
	private String Name, Description, Address, CreationDate;
	private ArrayList<ItemStep> ItemSteps;
	private String BeginTime,EndTime;
	private double Longitude,Latitude;
	private int Status,NoticeCount,MaxNoticeID;
	private int ItemRiskLevel;
	private ItemCategory ItemCategory;
	private ItemRiskType ItemRiskType;
	private String Province, City, District;
	private ArrayList<Contact> Participants;
	
	private DoMainNameAndID Company,Handler,Creator;
	private DoMainNameAndID Contractor;
	/**
	 * 项目是否被折叠
	 */
	private boolean IsExpand;
	
	private float Process;
	

	/**
	 * Badge entries for this project, created empty on first read through getDomains.
	 */
	private ArrayList<NotifacationDomain> domains;

	public boolean isCurContact() {
		return isCurContact;
	}
	public void setCurContact(boolean isCurContact) {
		this.isCurContact = isCurContact;
	}
	public int getActiveChattingGroupID() {
		return ActiveChattingGroupID;
	}
	public void setActiveChattingGroupID(int activeChattingGroupID) {
		ActiveChattingGroupID = activeChattingGroupID;
	}
	/**
	 * Name of a per-project store: item 42 gives project_42. The post and public-chat keys below
	 * follow the same pattern with their own prefixes.
	 */
	public String getSP_FileName() {
		return "project_"+ItemID;
	}
	public String getMaxPostIDKey() {
		return "post_"+ItemID;
	}
	public String  getMaxChatPublicIDKey() {
		return "public_"+ItemID;
	}
	/**
	 * Built from the given user ID alone, so it yields the same key whichever project it is called
	 * on; for example, user 7 gives private_7.
	 */
	public String getMaxChatPrivateIDKey(int userID) {
		return "private_"+userID;
	}
	/**
	 * 获取工地施工进度
	 * @return
	 */
	public float getProcess() {
		// Recomputed from the begin and end dates on every call, overwriting what setProcess
		// stored. A value set by setProcess is therefore never returned here.
		// process() parses "yyyy-MM-dd hh:mm:ss", the project dates are whole days
		Process = UtilsTime.process(getBeginTime() + " 00:00:00", getEndTime() + " 00:00:00");
		return Process;
	}
	public void setProcess(float process) {
		Process = process;
	}
	public ArrayList<NotifacationDomain> getDomains() {
		if (domains==null) {
			domains = new ArrayList<NotifacationDomain>();
		}
		return domains;
	}
	public void setDomains(ArrayList<NotifacationDomain> domains) {
		this.domains = domains;
	}
	/**
	 * Description, coordinates, status, counts, risk, category, region and the Company, Handler,
	 * Creator and Contractor links are left at their defaults.
	 */
	public Project(String cycle, ArrayList<Device> devices, int itemID,
			String name,  String address, String creationDate,
			ArrayList<ItemStep> itemSteps, String beginTime, String endTime, ArrayList<Contact> participants) {
		super();
		Cycle = cycle;
		Devices = devices;
		ItemID = itemID;
		Name = name;
		Address = address;
		CreationDate = creationDate;
		ItemSteps = itemSteps;
		BeginTime = beginTime;
		EndTime = endTime;
		Participants = participants;
	}
	
	/**
	 * A plain flag set and read by callers; the class itself never consults it.
	 */
	public boolean isIsExpand() {
		return IsExpand;
	}
	public void setIsExpand(boolean isExpand) {
		this.IsExpand = isExpand;
	}
	public DoMainNameAndID getCompany() {
		return Company;
	}
	public void setCompany(DoMainNameAndID company) {
		Company = company;
	}
	public DoMainNameAndID getHandler() {
		return Handler;
	}
	public void setHandler(DoMainNameAndID handler) {
		Handler = handler;
	}
	public DoMainNameAndID getCreator() {
		return Creator;
	}
	public void setCreator(DoMainNameAndID creator) {
		Creator = creator;
	}
	public DoMainNameAndID getContractor() {
		return Contractor;
	}
	public void setContractor(DoMainNameAndID contractor) {
		Contractor = contractor;
	}
	public String getCycle() {
		return Cycle;
	}
	public void setCycle(String cycle) {
		Cycle = cycle;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public ArrayList<Device> getDevices() {
		return Devices;
	}
	public void setDevices(ArrayList<Device> devices) {
		Devices = devices;
	}
	public int getItemID() {
		return ItemID;
	}
	public void setItemID(int itemID) {
		ItemID = itemID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public ItemCategory getItemCategory() {
		return ItemCategory;
	}
	public void setItemCategory(ItemCategory itemCategory) {
		ItemCategory = itemCategory;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getCreationDate() {
		return CreationDate;
	}
	public void setCreationDate(String creationDate) {
		CreationDate = creationDate;
	}
	public ArrayList<ItemStep> getItemSteps() {
		return ItemSteps;
	}
	public void setItemSteps(ArrayList<ItemStep> itemSteps) {
		ItemSteps = itemSteps;
	}
	public int getItemRiskLevel() {
		return ItemRiskLevel;
	}
	public void setItemRiskLevel(int itemRiskLevel) {
		ItemRiskLevel = itemRiskLevel;
	}
	public ItemRiskType getItemRiskType() {
		return ItemRiskType;
	}
	public void setItemRiskType(ItemRiskType itemRiskType) {
		ItemRiskType = itemRiskType;
	}
	public String getProvince() {
		return Province;
	}
	public void setProvince(String province) {
		Province = province;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getDistrict() {
		return District;
	}
	public void setDistrict(String district) {
		District = district;
	}
	public int getNoticeCount() {
		return NoticeCount;
	}
	public void setNoticeCount(int noticeCount) {
		NoticeCount = noticeCount;
	}
	public int getMaxNoticeID() {
		return MaxNoticeID;
	}
	public void setMaxNoticeID(int maxNoticeID) {
		MaxNoticeID = maxNoticeID;
	}
	public String getBeginTime() {
		// Empty input is replaced by the fixed default and written back to the field, so the next
		// read and getDelta see that default too.
		if (Utils.isEmpty(BeginTime)) {
			BeginTime = "1999-01-01";
		}
		// Longer strings are cut to their first ten characters, the yyyy-MM-dd part, so a
		// 19-character yyyy-MM-dd HH:mm:ss value becomes its date. Strings of 11 or 12 characters
		// pass through unchanged. The cut value is stored, so the cut happens only once.
		if (BeginTime.length()>12) {
			BeginTime = BeginTime.substring(0,10);
		}
		return BeginTime;
	}
	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}
	public String getEndTime() {
		// Applies the same default-and-cut normalisation as getBeginTime, here to the end date.
		if (Utils.isEmpty(EndTime)) {
			EndTime = "1999-01-01";
		}
		if (EndTime.length()>12) {
			EndTime = EndTime.substring(0,10);
		}
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public ArrayList<Contact> getParticipants() {
		return Participants;
	}
	public void setParticipants(ArrayList<Contact> participants) {
		Participants = participants;
	}
	/**
	 * 获取计划任务天数
	 * @param project
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static int getDelta(Project project) {
		int count = 0;
		// A new formatter is made on each call. The strings come from getBeginTime and getEndTime,
		// so empty dates arrive as the default and still parse.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date begin = sdf.parse(project.getBeginTime());
			Date end = sdf.parse(project.getEndTime());
			Calendar aCalendar = Calendar.getInstance();

			aCalendar.setTime(begin);

			aCalendar.setTime(end);
			// The millisecond gap is divided by 86,400,000 and truncated toward zero. Begin and
			// end three days apart give 259,200,000 / 86,400,000 = 3. An end before the begin
			// gives a negative count.
			count = (int) ((end.getTime() - begin.getTime()) / (1000 * 60 * 60 * 24));// 计算相距天数
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	
}
