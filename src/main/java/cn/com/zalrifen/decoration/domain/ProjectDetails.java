/*
 * Serializable project record used for editing and display. It holds plain fields for identity,
 * status, risk level, text, times and region, plus a coordinate pair that starts at a fixed
 * default location. It also references category, risk type, handler, contractor, company and
 * creator, and keeps three lists. Company and Creator can only be set here, not read back.
 */
package cn.com.zalrifen.decoration.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**项目详情（编辑、显示时使用）**/
public class ProjectDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Status and ItemRiskLevel are raw ints; this class attaches no meaning or range to them.
	 */
	private int ItemID, Status, ItemRiskLevel;
	/**
	 * Times and dates are kept as strings; nothing here parses them or checks their format.
	 */
	private String Name, Address, Cycle, Description, BeginTime, EndTime, CreationDate;
	/**
	 * Region fields are stored exactly as given; nothing in this class ties them to the
	 * coordinates below.
	 */
	private String Privence, City, Direct;
	/** 默认位置（成都） */
	private double Longitude = 104.036465, Latitude = 30.629231;
	/**
	 * Each reference field is named after its own type; the setters only store the reference they
	 * are given, with no copy or null check.
	 */
	private ItemCategory ItemCategory;
	private RaskType RaskType;
	private Handler Handler;
	private Contractor Contractor;
	private Company Company;
	private DoMainNameAndID Creator;
	/**
	 * The lists are created eagerly, so a fresh object never returns null from these getters. Each
	 * getter hands out the live list, not a copy, and there is no setter to replace it, so callers
	 * add devices, steps and participants in place.
	 */
	private ArrayList<Device> Devices = new ArrayList<Device>();
	private ArrayList<ItemStep> ItemStepIDs = new ArrayList<ItemStep>();
	private ArrayList<Contact> Participants = new ArrayList<Contact>();

	public int getItemID() {
		return ItemID;
	}

	public void setItemID(int itemID) {
		ItemID = itemID;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getItemRiskLevel() {
		return ItemRiskLevel;
	}

	public void setItemRiskLevel(int itemRiskLevel) {
		ItemRiskLevel = itemRiskLevel;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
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

	public String getBeginTime() {
		return BeginTime;
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getCreationDate() {
		return CreationDate;
	}

	public void setCreationDate(String creationDate) {
		CreationDate = creationDate;
	}

	public String getPrivence() {
		return Privence;
	}

	public void setPrivence(String privence) {
		Privence = privence;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getDirect() {
		return Direct;
	}

	public void setDirect(String direct) {
		Direct = direct;
	}

	public double getLongitude() {
		return Longitude;
	}

	/**
	 * Overwrites the default coordinate with no range check, so any double is stored; setLatitude
	 * behaves the same way.
	 */
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public ItemCategory getItemCategory() {
		return ItemCategory;
	}

	public void setItemCategory(ItemCategory itemCategory) {
		ItemCategory = itemCategory;
	}

	public RaskType getRaskType() {
		return RaskType;
	}

	public void setRaskType(RaskType raskType) {
		RaskType = raskType;
	}

	public Handler getHandler() {
		return Handler;
	}

	public void setHandler(Handler handler) {
		Handler = handler;
	}

	public Contractor getContractor() {
		return Contractor;
	}

	public void setContractor(Contractor contractor) {
		Contractor = contractor;
	}

	public void setCompany(Company company) {
		Company = company;
	}

	public void setCreator(DoMainNameAndID creator) {
		Creator = creator;
	}

	public ArrayList<Device> getDevices() {
		return Devices;
	}

	public ArrayList<ItemStep> getItemStepIDs() {
		return ItemStepIDs;
	}

	public ArrayList<Contact> getParticipants() {
		return Participants;
	}
}
