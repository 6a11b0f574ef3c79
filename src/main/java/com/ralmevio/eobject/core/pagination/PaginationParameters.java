package com.ralmevio.eobject.core.pagination;

import java.util.ArrayList;
import java.util.List;

/**
 * This class simplifies the pagination parameter given in REST call in
 * pagination manager, by converting RDBMS column name into Enumerate constants.
 * 
 */
public enum PaginationParameters {

	PL_DATE, PL_OPERATION,
	S_DATE, S_STATUS,
	EV_DATE, EV_TYPE,
	GW_NAME, GW_UNIQUE_ID, GW_TYPE, GW_STATUS, GW_MODEL,
	MT_UNIQUE_ID, MT_CREATION_DATE, MT_START_DATE, MT_TYPE, MT_STATUS, COL_LABEL,
	SIM_SERIALID, SIM_MSISDN, SIM_STATUS, SIM_FORMAT, SIM_OPERATOR,
	SIMPL_DATE, SIMPL_OPERATION,
	CPY_NAME, CPY_EMAIL,
	US_LOGIN, US_FIRST_NAME, US_LAST_NAME, US_COMPANY, US_ROLE;

	/**
	 * @return the PaginationColumnParameters corresponding to given table and
	 *         position of column in this table.
	 */
	public static PaginationParameters getByIndex(PaginationTables table,
			int position) {
		// Scans every constant. If several share the table and position, the last in declaration
		// order wins. Returns null when none match.
		PaginationParameters result = null;
		PaginationParameters[] allPaginationParameters = PaginationParameters
				.values();
		for (PaginationParameters parameter : allPaginationParameters) {
			if (parameter.getTable() != null && parameter.getTable().equals(table)
					&& parameter.getPosition() == position) {
				result = parameter;
			}
		}
		return result;
	}

	/**
	 * Given the table, this method returns all related pagination parameters
	 */
	public static List<PaginationParameters> getByTable(PaginationTables tableID) {
		// Result keeps declaration order and is an empty list, never null, when no constant
		// matches the table.
		List<PaginationParameters> paginationParamList = new ArrayList<PaginationParameters>();
		for (PaginationParameters param : PaginationParameters.values()) {
			if (param.getTable() != null && param.getTable().equals(tableID)) {
				paginationParamList.add(param);
			}
		}
		return paginationParamList;
	}

	/**
	 * Enum constants are shared singletons, so setPosition and setTable change this state for
	 * every user in the JVM.
	 */
	private int position;
	private PaginationTables table;

	public int getPosition() {
		return position;
	}

	public PaginationTables getTable() {
		return table;
	}

	/**
	 * Mutates a shared enum constant, so the change affects all callers of getByIndex and
	 * getByTable.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public void setTable(PaginationTables table) {
		this.table = table;
	}
}
