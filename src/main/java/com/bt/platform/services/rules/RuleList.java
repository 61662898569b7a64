package com.bt.platform.services.rules;

import java.util.ArrayList;

/**
 * A bare list of rules, as the XML element rules holds them.
 */
public class RuleList extends ArrayList<Rule> {
}
