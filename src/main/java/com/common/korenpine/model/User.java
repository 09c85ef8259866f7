/*
 * Holds one user's account and profile as a Serializable bean. It covers department, login name,
 * phone, two password fields, expiry kept both as text and as a long, status, role and identity
 * data, and a set of teacher profile fields such as specialties and their levels. Each field is
 * read and written through its own getter and setter with no validation or derivation, so related
 * fields never update one another. toString lists all 31 instance fields as name=value pairs in
 * declaration order.
 */
package com.common.korenpine.model;

import java.io.Serializable;

public class User implements Serializable{

	/**
	 * Fixed so Java serialization keeps accepting stored or transmitted User objects after
	 * recompiling, as long as field changes stay compatible; changing the value makes earlier
	 * serialized forms fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -3149072548358157149L;

	/**
	 * An int, so an unset department id reads as 0.
	 */
	private int depId;			//所属部门id
	private String depName;		//所属部门名
	private String id;
	private String username;        //用户名
	private String phonenumber;     //手机号
	private String password;		//密码
	/**
	 * Text form of the expiry, kept apart from the long endTime below; setting one does not change
	 * the other.
	 */
	private String formatEndTime;	//到期时间
	/**
	 * Status as a bare int; no codes are defined in this class, and an unset value is 0.
	 */
	private int using; 				//状态
	private String email;
	private String roleName;
	private long endTime;
	/**
	 * Set independently of password; nothing here computes one from the other, so callers must
	 * keep them consistent.
	 */
	private String pwdMd5; 			//md5加密后的密码
	private String identification; 	//身份证
	private String tbname; 			//角色type
	private String sex;
	private String path;
	private String goodField;
	private String teacherBrief;
	/**
	 * Teacher type as an int, 0 when never set; no values are defined here.
	 */
	private int classify; //老师类型
	private String teacherPositional; //老师的定位
	private String specialty1; //专攻科目、讲课专业1
	/**
	 * The Level fields are free Strings; this class defines no allowed values for them.
	 */
	private String specialtyLevel1; //是否主推1
	private String specialty2; //讲课专业2
	private String specialtyLevel2; //是否主推2
	private String manufacturers; //主推厂家
	private String manufacturersLevel; //是否主推1
	private String carrieroperator;//主推运营商
	private String carrieroperatorLevel;//是否主推2
	/**
	 * A plain String carried with the user; nothing in this class sets or reads it apart from its
	 * accessors and toString.
	 */
	private String errorString;

	/**
	 * Kept as a String despite its name; no numeric parsing happens here.
	 */
	private String index;
	private String remark;

	public int getDepId() {
		return depId;
	}

	public void setDepId(int depId) {
		this.depId = depId;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Does not touch pwdMd5.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getFormatEndTime() {
		return formatEndTime;
	}

	public void setFormatEndTime(String formatEndTime) {
		this.formatEndTime = formatEndTime;
	}

	public int getUsing() {
		return using;
	}

	public void setUsing(int using) {
		this.using = using;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * Returns 0 for a user whose endTime was never set, since the field is a primitive long.
	 */
	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getPwdMd5() {
		return pwdMd5;
	}

	public void setPwdMd5(String pwdMd5) {
		this.pwdMd5 = pwdMd5;
	}

	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public String getTbname() {
		return tbname;
	}

	public void setTbname(String tbname) {
		this.tbname = tbname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getGoodField() {
		return goodField;
	}

	public void setGoodField(String goodField) {
		this.goodField = goodField;
	}

	public String getTeacherBrief() {
		return teacherBrief;
	}

	public void setTeacherBrief(String teacherBrief) {
		this.teacherBrief = teacherBrief;
	}

	public int getClassify() {
		return classify;
	}

	public void setClassify(int classify) {
		this.classify = classify;
	}

	public String getTeacherPositional() {
		return teacherPositional;
	}

	public void setTeacherPositional(String teacherPositional) {
		this.teacherPositional = teacherPositional;
	}

	public String getSpecialty1() {
		return specialty1;
	}

	public void setSpecialty1(String specialty1) {
		this.specialty1 = specialty1;
	}

	public String getSpecialtyLevel1() {
		return specialtyLevel1;
	}

	public void setSpecialtyLevel1(String specialtyLevel1) {
		this.specialtyLevel1 = specialtyLevel1;
	}

	public String getSpecialty2() {
		return specialty2;
	}

	public void setSpecialty2(String specialty2) {
		this.specialty2 = specialty2;
	}

	public String getSpecialtyLevel2() {
		return specialtyLevel2;
	}

	public void setSpecialtyLevel2(String specialtyLevel2) {
		this.specialtyLevel2 = specialtyLevel2;
	}

	public String getManufacturers() {
		return manufacturers;
	}

	public void setManufacturers(String manufacturers) {
		this.manufacturers = manufacturers;
	}

	public String getManufacturersLevel() {
		return manufacturersLevel;
	}

	public void setManufacturersLevel(String manufacturersLevel) {
		this.manufacturersLevel = manufacturersLevel;
	}

	public String getCarrieroperator() {
		return carrieroperator;
	}

	public void setCarrieroperator(String carrieroperator) {
		this.carrieroperator = carrieroperator;
	}

	public String getCarrieroperatorLevel() {
		return carrieroperatorLevel;
	}

	public void setCarrieroperatorLevel(String carrieroperatorLevel) {
		this.carrieroperatorLevel = carrieroperatorLevel;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public String toString() {
		// String concatenation turns null fields into the text "null" and prints the ints and the
		// long as decimal numbers; every field appears, password and pwdMd5 included.
		return "User [depId=" + depId + ", depName=" + depName + ", id=" + id
				+ ", username=" + username + ", phonenumber=" + phonenumber
				+ ", password=" + password + ", formatEndTime=" + formatEndTime
				+ ", using=" + using + ", email=" + email + ", roleName="
				+ roleName + ", endTime=" + endTime + ", pwdMd5=" + pwdMd5
				+ ", identification=" + identification + ", tbname=" + tbname
				+ ", sex=" + sex + ", path=" + path + ", goodField="
				+ goodField + ", teacherBrief=" + teacherBrief + ", classify="
				+ classify + ", teacherPositional=" + teacherPositional
				+ ", specialty1=" + specialty1 + ", specialtyLevel1="
				+ specialtyLevel1 + ", specialty2=" + specialty2
				+ ", specialtyLevel2=" + specialtyLevel2 + ", manufacturers="
				+ manufacturers + ", manufacturersLevel=" + manufacturersLevel
				+ ", carrieroperator=" + carrieroperator
				+ ", carrieroperatorLevel=" + carrieroperatorLevel
				+ ", errorString=" + errorString + ", index=" + index
				+ ", remark=" + remark + "]";
	}

}
