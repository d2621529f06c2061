/*
 * Holds a two-level category tree for compositions. The outer list holds categories, each with an
 * id, a name, an article count, a version, a new flag and its own child categories; each child has
 * only an id and a name. Callers walk getList, then each category's getChildren, and any of these
 * levels may be null.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.List;

public class CompositionCategoryList extends BBObject {
	private static final long serialVersionUID = -284979546111732504L;

	public static class CompositionCategory implements Serializable {
		private static final long serialVersionUID = 7305440466469685312L;
		private String catId;
		private String catName;
		private int articleNum;
		private int version;
		private boolean isNew;
		private List<CompositionChildCategory> children;

		/**
		 * @return the catId
		 */
		public String getCatId() {
			return catId;
		}

		/**
		 * @return the catName
		 */
		public String getCatName() {
			return catName;
		}

		/**
		 * @return the children
		 */
		public List<CompositionChildCategory> getChildren() {
			return children;
		}
	}

	public static class CompositionChildCategory implements Serializable {

		private static final long serialVersionUID = 1507112933946923246L;
		private String catId;
		private String catName;

		/**
		 * Only constructor, so every child is built with both id and name; null values are stored
		 * as given.
		 */
		public CompositionChildCategory(String catId, String catName) {
			this.catId = catId;
			this.catName = catName;
		}

		/**
		 * @return the catId
		 */
		public String getCatId() {
			return catId;
		}

		/**
		 * @return the catName
		 */
		public String getCatName() {
			return catName;
		}
	}

	private List<CompositionCategory> list;

	public List<CompositionCategory> getList() {
		return list;
	}

}
