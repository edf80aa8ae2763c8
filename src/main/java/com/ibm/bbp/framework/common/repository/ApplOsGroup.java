/*
 * Keeps one family id and an ordered list of member ids; all three constructors go through init,
 * and callers only ever receive the ids as a newly built array.
 */
package com.ibm.bbp.framework.common.repository;

import java.util.ArrayList;

/**
 * <p>
 * An ApplOsGroup holds an operating system family id together with the ids
 * of the members of that family.
 * <p>
 */
public class ApplOsGroup {
	@SuppressWarnings("unused")
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	protected String _familyId = null;
	protected ArrayList<String> _memberIds = new ArrayList<String>();
	
	public ApplOsGroup() {
		this.init(null,null);
	}
	public ApplOsGroup(String familyId) {
		this.init(familyId,null);
	}
	public ApplOsGroup(String familyId,String[] memberIds) {
		this.init(familyId,memberIds);
	}

	/**
	 * Appends to the existing list in array order, keeping duplicates and null entries; a null
	 * array leaves the list empty.
	 */
	protected void init(String familyId, String[] memberIds) {
		this._familyId = familyId;
		if(memberIds!=null) {
			for(String memberId:memberIds) {
				this._memberIds.add(memberId);
			}
		}
	}

	public String getFamilyId() {
		return _familyId;
	}

	public void setFamilyId(String _familyId) {
		this._familyId = _familyId;
	}



	/**
	 * The array is sized exactly to the list, so toArray fills and returns it; editing it leaves
	 * the group unchanged.
	 */
	public String[] getMemberIds() {
		String[] ids = new String[_memberIds.size()];
		return _memberIds.toArray(ids);
	}

	/**
	 * Replaces all ids; passing null just clears them.
	 */
	public void setMemberIds(String[] _memberIds) {
		this._memberIds.clear();
		if(_memberIds!=null) {
			for(String memberId:_memberIds) {
				this._memberIds.add(memberId);
			}
		}
	}
	
	public void addMemberId(String memberId) {
		this._memberIds.add(memberId);
	}
	
}
