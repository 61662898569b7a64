/*
 * Keeps the rules of a parsed rule definition and finds one of them by name. The location is used
 * only in error messages.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.utils.xml.castor.CastorUtils;

import java.io.StringReader;
import java.util.List;

/**
 * The rules of one rule definition XML, found by name.
 */
public class RuleRepository {

    private final String location;

    private final List<Rule> rules;

    public RuleRepository(String location, String xml) {
        // The XML is unmarshalled with Castor; the other constructor checks what it produces.
        this(location, CastorUtils.unmarshal(new StringReader(xml)));
    }

    /** The rules of the definition, which must be a RuleDefinition. */
    public RuleRepository(String location, Object definition) {
        if (!(definition instanceof RuleDefinition)) {
            throw new IllegalArgumentException("Not a valid rule definition: " + location);
        }
        this.location = location;
        // The definition's rule list is kept, in file order.
        this.rules = ((RuleDefinition) definition).getRules();
    }

    public List<Rule> getRules() {
        return rules;
    }

    public Rule getRule(String name) {
        // The first rule with the name wins, so a duplicate name hides the later rules.
        for (Rule rule : rules) {
            if (name.equals(rule.getName())) {
                return rule;
            }
        }
        // An unknown name throws instead of returning null; a null name throws
        // NullPointerException.
        throw new IllegalArgumentException("No rule " + name + " in " + location);
    }
}
