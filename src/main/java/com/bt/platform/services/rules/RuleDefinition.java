package com.bt.platform.services.rules;

import com.bt.platform.services.config.ConfigurationDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a rule file: its rules, under a name, read from a location.
 */
public class RuleDefinition implements ConfigurationDefinition {

    private String name;

    private String locationUrl;

    private List<Rule> rules = new ArrayList<Rule>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public List<Rule> getRules() {
        return rules;
    }

    public void setRules(List<Rule> rules) {
        this.rules = rules;
    }
}
