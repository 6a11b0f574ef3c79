/*
 * Serializable filter that wraps a single FilterEntity root and compares and hashes by that root
 * alone. isEmpty inspects the root's runtime type. A LogicOperator is empty when it holds no child
 * elements. An Operation is empty when its first argument, second argument or operator is missing
 * or blank. Any other root, or none, counts as non-empty.
 */
package com.ralmevio.eobject.core.filter;

import com.ralmevio.eobject.core.filter.element.FilterEntity;
import com.ralmevio.eobject.core.filter.element.Operation;
import com.ralmevio.eobject.core.filter.element.operator.LogicOperator;

import java.io.Serializable;

public class Filter implements Serializable {

  public static final String PREFIX_SEARCHING_DYNAMIC_ATTRIBUTE = "dynamicAttribute";
  public static final String SEPARATOR_SEARCHING_DYNAMIC_ATTRIBUTE = ".";
  public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
  public static final String FILTER_XSD_NAME = "filter.xsd";
  private static final long serialVersionUID = 1L;

  /**
   * element of filter
   */
  private FilterEntity element;

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final Filter other = (Filter) obj;
    // Null-safe comparison, so two filters with no element are equal.
    if (element == null) {
      if (other.element != null) {
        return false;
      }
    } else if (!element.equals(other.element)) {
      return false;
    }
    return true;
  }

  /**
   * @return the element
   */
  public FilterEntity getElement() {
    return element;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Consistent with equals; a null element hashes to 31 * 1 + 0 = 31.
    result = prime * result + ((element == null) ? 0 : element.hashCode());
    return result;
  }

  /**
   * @param o
   *          - the object to set in 'element' field
   */
  public void setElement(final FilterEntity o) {
    this.element = o;
  }

  @Override
  public String toString() {
    return "Filter [element=" + element + "]";
  }

  /**
   * Check if the filter is empty
   * 
   * @return - true if he is empty false otherwise
   */
  public boolean isEmpty() {
    // A null element, or one that is neither LogicOperator nor Operation, matches no branch and
    // leaves false.
    boolean result = false;
    if (element instanceof LogicOperator) {
      result = ((LogicOperator) getElement()).getElements().size() <= 0;
    } else if (element instanceof Operation) {
      Operation opTemp = ((Operation) getElement());
      // A single missing or empty part is enough, e.g. arg1 and operator present but arg2 empty
      // gives true.
      result = (opTemp.getArg1() == null || opTemp.getArg1().isEmpty()) || (opTemp.getArg2() == null || opTemp.getArg2().isEmpty())
          || (opTemp.getOperator() == null || opTemp.getOperator().isEmpty());
    }
    return result;
  }

}
