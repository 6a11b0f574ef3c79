package com.ralmevio.eobject.core.model;

import java.io.Serializable;

/**
 * Named value attached to a device, sorted and grouped by group then name.
 */
public class DynamicAttribute implements Serializable, Comparable<DynamicAttribute> {

	private static final long serialVersionUID = 1L;

	private String group;

	private String name;

	private String value;

	/**
	 * Owning device; not serialized, to avoid a cycle.
	 */
	private transient AbstractDevice device;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Set again after deserialization, since the transient link comes back null.
	 */
	public void setDevice(AbstractDevice device) {
		this.device = device;
	}

	/**
	 * Orders by group, then by name; null comes first.
	 */
	@Override
	public int compareTo(DynamicAttribute other) {
		int res = compare(group, other.group);
		return res != 0 ? res : compare(name, other.name);
	}

	private static int compare(String a, String b) {
		if (a == null) {
			// Two nulls compare equal.
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	/**
	 * Identity is group and name; the value changes while the attribute sits in a set.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// This matches compareTo and hashCode, so the value plays no part in equality or set
		// membership.
		return compareTo((DynamicAttribute) obj) == 0;
	}

	@Override
	public int hashCode() {
		// Only group and name are used, as in equals. For example, group "a" and name "b" give
		// 31*97+98 = 3105.
		return 31 * (group == null ? 0 : group.hashCode()) + (name == null ? 0 : name.hashCode());
	}

	@Override
	public String toString() {
		return "DynamicAttribute [group=" + group + ", name=" + name + ", value=" + value + "]";
	}
}
