/*
 * Rewrites the value text of a configuration DOM in place, with one TextProcessor for encoding and
 * another for decoding. encode and decode each visit the same four section tags. For each tag only
 * the first matching element is used, and within it every direct value-element grandchild has its
 * text passed through the processor. All other nodes keep their text, and sections missing from
 * the document are skipped.
 */
package com.gartenix.flexagent.configuration;

import com.gartenix.agent.java.enums.ConfigElement;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigurationTransformer {

	private final TextProcessor encoder;
	private final TextProcessor decoder;

	public ConfigurationTransformer(TextProcessor encoder, TextProcessor decoder) {
		this.encoder = encoder;
		this.decoder = decoder;
	}

	/**
	 * This mutates the passed document. Calling it twice on the same document applies the encoder
	 * twice.
	 */
	public void encode(Document config) {
		transformNodes(config.getElementsByTagName(ConfigElement.GENERAL_PROPERTIES_ELEMENT.toString()), encoder);
		transformNodes(config.getElementsByTagName(ConfigElement.ALIASES_ELEMENT.toString()), encoder);
		transformNodes(config.getElementsByTagName(ConfigElement.USERPARAMETERS_ELEMENT.toString()), encoder);
		transformNodes(config.getElementsByTagName(ConfigElement.PERFCOUNTERS_ELEMENT.toString()), encoder);
	}

	public void decode(Document config) {

		transformNodes(config.getElementsByTagName(ConfigElement.GENERAL_PROPERTIES_ELEMENT.toString()), decoder);
		transformNodes(config.getElementsByTagName(ConfigElement.ALIASES_ELEMENT.toString()), decoder);
		transformNodes(config.getElementsByTagName(ConfigElement.USERPARAMETERS_ELEMENT.toString()), decoder);
		transformNodes(config.getElementsByTagName(ConfigElement.PERFCOUNTERS_ELEMENT.toString()), decoder);
	}

	/**
	 * Returns null when the tag does not occur, and ignores every match after the first.
	 */
	private NodeList getSectionChildNodes(NodeList nodes) {
		NodeList sectionChildNodes = null;
		if (null != nodes && nodes.getLength() > 0) {
			sectionChildNodes = nodes.item(0).getChildNodes();
		}
		return sectionChildNodes;
	}

	private void transformNodes(NodeList nodes, TextProcessor processor) {
		NodeList sectionChildNodes = getSectionChildNodes(nodes);
		if (null != sectionChildNodes) {
			// The child list also holds text and comment nodes; transformChildren finds no value
			// elements under those and changes nothing.
			for (int i = 0; i < sectionChildNodes.getLength(); i++) {
				Node currentNode = sectionChildNodes.item(i);
				if (null != currentNode) {
					transformChildren(currentNode, processor);
				}
			}
		}
	}

	/**
	 * Only direct children are checked, so a value element nested deeper is left unchanged.
	 * Example: with the Base64 encoder, a value element holding abc ends up holding YWJj.
	 */
	private void transformChildren(Node node, TextProcessor processor) {
		Node currentNode = node.getFirstChild();
		while (currentNode != null) {
			if (isValueElement(currentNode, node)) {
				// setTextContent replaces all child nodes of the value element with a single text
				// node.
				currentNode.setTextContent(processor.process(currentNode.getTextContent()));
			}
			currentNode = currentNode.getNextSibling();
		}
	}

	/**
	 * The test looks only at the node's type and name.
	 */
	private boolean isValueElement(Node currentNode, Node node) {
		return (Node.ELEMENT_NODE == currentNode.getNodeType() && ConfigElement.VALUE_ELEMENT.toString().equals(
				currentNode.getNodeName()));
	}

}
