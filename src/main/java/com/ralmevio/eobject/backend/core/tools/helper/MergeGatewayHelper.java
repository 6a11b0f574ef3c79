package com.ralmevio.eobject.backend.core.tools.helper;

import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.core.model.Gateway;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for merging tags in file with fields in gateway :
 * <p>
 * Values of fields in {@link Gateway} are replaced in files.<br/>
 * Tag in the file must be fieldNames as follows : ${fieldName}
 * </p>
 *
 */
public abstract class MergeGatewayHelper {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(MergeGatewayHelper.class);
	/**
	 * Only letters are allowed in tag names, so "${field1}" or "${a_b}" is never matched.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\$\\{[a-zA-Z]+\\}");
	
	/**
	 * Merge a file (for example configuration file) with values of {@link Gateway}
	 * @param toMerge
	 * @return the merged "toMerge" file
	 */
	public static String merge(String toMerge){
		Gateway gateway = GatewayManager.getInstance().getGateway(); 
		// The matcher scans the original text while replacements go to mergedFile, so inserted
		// values are never rescanned for tags.
		String mergedFile = new String(toMerge);
		Matcher matcher = PATTERN.matcher(mergedFile);
		while(matcher.find()){
			String detectedMatch = matcher.group();
			// Strips "${" and "}", e.g. "${id}" becomes "id".
			String fieldName = detectedMatch.substring(2, detectedMatch.length() - 1);
			LOGGER.debug("detectedMatch={}, fieldName={}", detectedMatch, fieldName);
			try {
				Field field = MergeGatewayHelper.getFieldRecursively(gateway.getClass(), fieldName);
				field.setAccessible(true);
				// Only primitives, String, Integer, Long and enums are substituted; a null value
				// becomes the empty string.
				if(field.getType().isPrimitive() || field.getType() == String.class || field.getType() == Integer.class || field.getType() == Long.class || field.getType().isEnum()){
					String s = field.get(gateway) != null ? field.get(gateway).toString() : "";
					LOGGER.debug("detectedMatch {} is replaced by [{}]", detectedMatch, s);
					// replace swaps every occurrence of the tag at once; later matches of the same
					// tag then replace nothing.
					mergedFile = mergedFile.replace(detectedMatch, s);
				}else{
					LOGGER.warn("detectedMatch {} CAN not be replaced by fieldName's value because it is not a primitive type (or an enum)", detectedMatch);
				}
			} catch (NoSuchFieldException e) {
				LOGGER.warn("following exception was thrown", e);
			} catch (IllegalArgumentException e) {
				LOGGER.warn("following exception was thrown", e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} 
		}
		return mergedFile;
	}
	
	/**
	 * Get a field from a class and his parents.
	 * @param clazz : the class (and it's parents) that contains the field
	 * @param fieldName : the name of the field to get
	 */
	private static Field getFieldRecursively(Class clazz, String fieldName) throws NoSuchFieldException{
		Field result = null;
		try {
			result = clazz.getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
			Class superClass = clazz.getSuperclass();
			// Object has no superclass, so the search ends there and the original exception
			// propagates.
			if(superClass == null){
				throw e;
			}else{
				result = MergeGatewayHelper.getFieldRecursively(superClass, fieldName);
			}
		}
		return result;
			
	}
}
