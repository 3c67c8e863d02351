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

	public void encode(Document config) {
		TextProcessor encoder = this.encoder;

		transformNodes(config.getElementsByTagName(ConfigElement.GENERAL_PROPERTIES_ELEMENT.toString()), encoder);
		transformNodes(config.getElementsByTagName(ConfigElement.ALIASES_ELEMENT.toString()), encoder);
		transformNodes(config.getElementsByTagName(ConfigElement.USERPARAMETERS_ELEMENT.toString()), encoder);
		transformNodes(config.getElementsByTagName(ConfigElement.PERFCOUNTERS_ELEMENT.toString()), encoder);
	}

	public void decode(Document config) {

		TextProcessor decoder = this.decoder;

		transformNodes(config.getElementsByTagName(ConfigElement.GENERAL_PROPERTIES_ELEMENT.toString()), decoder);
		transformNodes(config.getElementsByTagName(ConfigElement.ALIASES_ELEMENT.toString()), decoder);
		transformNodes(config.getElementsByTagName(ConfigElement.USERPARAMETERS_ELEMENT.toString()), decoder);
		transformNodes(config.getElementsByTagName(ConfigElement.PERFCOUNTERS_ELEMENT.toString()), decoder);
	}

	private NodeList getChildNodes2(NodeList nodes) {
		NodeList childNodes2 = null;
		if (null != nodes && nodes.getLength() > 0) {
			childNodes2 = nodes.item(0).getChildNodes();
		}
		return childNodes2;
	}

	private void transformNodes(NodeList nodes, TextProcessor processor) {
		NodeList childNodes2 = getChildNodes2(nodes);
		if (null != childNodes2) {
			for (int i = 0; i < childNodes2.getLength(); i++) {
				Node currentNode = childNodes2.item(i);
				if (null != currentNode) {
					transformChildren(currentNode, processor);
				}
			}
		}
	}

	private void transformChildren(Node node, TextProcessor processor) {
		Node currentNode = node.getFirstChild();
		while (currentNode != null) {
			if (isValueElement(currentNode, node)) {
				currentNode.setTextContent(processor.process(currentNode.getTextContent()));
			}
			currentNode = currentNode.getNextSibling();
		}
	}

	private boolean isValueElement(Node currentNode, Node node) {
		return (Node.ELEMENT_NODE == currentNode.getNodeType() && ConfigElement.VALUE_ELEMENT.toString().equals(
				currentNode.getNodeName()));
	}

}
