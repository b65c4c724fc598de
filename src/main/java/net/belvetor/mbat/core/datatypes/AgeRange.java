/*
 * Holds an age range as plain public fields: a stage, a description, minimum and maximum ages, and
 * the unit those ages use.
 */
package net.belvetor.mbat.core.datatypes;

/** Encapsulates fields used to define an Age range */

public class AgeRange extends mbAnnotatedObject
{

	public enum AGE_UNIT {day, week, month , year, quarter, semester, trimester};

    public String stage = null;
	public String desc = null;
	public int ageMin = 0;
	public int ageMax = 0;
	public AGE_UNIT ageUnit = AGE_UNIT.day;

    public String getName() { return "Age Range"; }
    public String getTypeDescription() { return "Age Range"; }

}
