/**
 * Declares the q1 prefix for the invoice namespace on XML marshalled from this package's classes.
 */
@XmlSchema(xmlns = @XmlNs(prefix = "q1", namespaceURI = "http://ivaservizi.agenziaentrate.gov.it/docs/xsd/fatture/v1.2"))
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
