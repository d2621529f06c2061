/*
 * Carries one page of compositions with a session id and tags; the compositions come back through
 * getList and the session id through getSessionId.
 */
package com.obbelix.bangbang.model;

import java.util.List;

public class CompositionList extends BBObject {
	private static final long serialVersionUID = -8612112864917856966L;
	private String sessionId;
	private List<CompositionTag> tags;

	private List<Composition> list;

	/**
	 * @return the list
	 */
	public List<Composition> getList() {
		return list;
	}

	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}
}
