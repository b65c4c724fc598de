/*
 * Holds one phenotype measurement with its name, numeric value, unit, free-text value description
 * and strain, each set and read through its own accessor pair. getName returns whatever setName
 * last stored, so it is null until then.
 */
package net.belvetor.mbat.core.datatypes;

// todo: this to a POJO
/**
 * A Phenotype value e.g. how many puffs in one minute.
 *
 *
 */
public class Phenotype extends mbAnnotatedObject {

    // members
    private String m_sName;
    /**
     * Defaults to 0.0 until setValue is called, so an unset value cannot be told apart from a
     * measured zero.
     */
    private float m_fValue;
    private String m_sUnit;
    private String m_sValueDescription;
    private String m_sStrain;

    /**
     * mutator method
     */
    public void setName(String name) {
        m_sName = name;
    }

    /**
     * mbObject methods
     */
    public String getName() {
        return m_sName;
    }

    public String getTypeDescription() {
        return "Phenotype";
    }

    /**
     * Mutator Methods ...
     */
    public void setValue(float fValue) {
        m_fValue = fValue;
    }

    public float getValue() {
        return m_fValue;
    }

    public void setUnit(String sUnit) {
        m_sUnit = sUnit;
    }

    /**
     * The unit is stored apart from the value and stays null until setUnit is called.
     */
    public String getUnit() {
        return m_sUnit;
    }

    public void setValueDescription(String sValueDescription) {
        m_sValueDescription = sValueDescription;
    }

    public String getValueDescription() {
        return m_sValueDescription;
    }

    public void setStrain(String sStrain) {
        m_sStrain = sStrain;
    }

    public String getStrain() {
        return m_sStrain;
    }
}
