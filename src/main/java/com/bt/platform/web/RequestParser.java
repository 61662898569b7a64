package com.bt.platform.web;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.web.xml.XMLDeserializer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Two passes over one request. A SAX pre-scan finds the event type, then the recorded text is
 * replayed to the deserializer mapped to that event.
 */
class RequestParser {
    
    static final String REQUEST_TAG = "request";
    static final String EVENT_TAG = "event";
    
    private static Logger logger = Logger.getLogger(RequestParser.class);
    private static final ParsingDoneException parsingDoneEx = new ParsingDoneException();

    
    /**
     * The deserializers map here holds XMLDeserializer instances, not the String values kept in
     * EventHandlerConfig.
     */
    static XMLRequest parse(Reader reader, EventHandlerConfig config, Map deserializers, XMLDeserializer defaultDeserializer) {
        
        BufferedStringReader stringReader = null;
        RequestParserHandler handler = new RequestParserHandler();
        try {
                 
            // Needs Xerces on the classpath. If it is absent, the failure surfaces as the
            // IllegalArgumentException below.
            XMLReader xmlReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            // keep external entities and DTDs out of the request pre-scan
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            xmlReader.setContentHandler(handler);
            stringReader = new BufferedStringReader(reader); //to be used for replay when the actual XML parsing happens
            InputSource is = new InputSource(stringReader);
            xmlReader.parse(is); 
        }
        catch(Exception e) {
            // ParsingDoneException is the normal stop after the event element. Any other exception
            // means the content could not be read.
            if(!(e instanceof ParsingDoneException)) {
                throw new IllegalArgumentException("Unable to parse the content");
            }
        }
        
        // Null when the document has no event element, or the element has no eventType attribute.
        String event = handler.event;
        // Replay serves the characters the pre-scan read, then the rest of the request.
        stringReader.setReplayMode();
        
        EventHandlerMapping mapping = config.getEventHandlerMapping(event);

        if (mapping == null) {
            throw new IllegalArgumentException("Invalid event passed or event handler not defined:" + event);
        }        
        String deserializerName = mapping.getDeserializerName();
        
        XMLDeserializer deserializer = null;
        
        // Events whose mapping names no deserializer use the default one.
        if(deserializerName == null) {
            deserializer = defaultDeserializer;
        } else {
            deserializer = (XMLDeserializer)deserializers.get(deserializerName);
        }
        // A name that is not configured, or whose class could not be instantiated, uses the default.
        if(deserializer == null) {
            deserializer = defaultDeserializer;
        }
              
        return deserializer.deserialize(stringReader);
    }
    
    static class RequestParserHandler extends DefaultHandler {

        private String event;
                
        @Override
        public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Compared on local name, so a namespace prefix on the event element does not affect
            // the match.
            if(localName.equals(EVENT_TAG)) {
                event = attributes.getValue("eventType");
                // One shared instance suffices because it only signals the stop and carries no
                // per-request state.
                throw parsingDoneEx;
            }            
        }
    }
    
    static class ParsingDoneException extends SAXException {        
        
        public ParsingDoneException() {
            super("Parsing done.");            
        }
    }
    
    
    /**
     * Records everything read through it. After setReplayMode, it serves those recorded characters
     * again, then reads on from the wrapped reader.
     */
    static class BufferedStringReader extends Reader {
         
        private StringBuilder buf = new StringBuilder(256);
        private boolean isRecording = true;
        private Reader reader;
        private StringReader stringReader;
        
        BufferedStringReader(Reader reader) {
            this.reader = reader;
        }
        
        @Override
        public int read(char [] cbuf, int off, int len) throws IOException {
            
            if(isRecording) {
                int result = reader.read(cbuf, off, len);
                // End of stream (-1) and zero-length reads add nothing to the record.
                if(result > 0)
                    buf.append(cbuf, off, result);
                return(result);
            } else {
               int result = stringReader.read(cbuf, off, len);
               return(result != -1 ? result : reader.read(cbuf, off, len));
            }    
                
        }
        
        void setReplayMode() {
            
            isRecording = false;
            if(logger.isDebugEnabled())
                logger.debug(buf.toString());
            // A second call keeps the first snapshot.
            if(stringReader == null)
                stringReader = new StringReader(buf.toString());             
        }
        
        @Override
        public void close() throws IOException {
            // The pre-scan's parser closes its input when it stops, and the rest of the request is
            // still to be replayed then: only the replay closes the wrapped reader.
            if(!isRecording) {
                stringReader.close();  
                reader.close();
            }
        }
    }

}
