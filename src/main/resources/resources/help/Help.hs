<?xml version="1.0" encoding="ISO-8859-1"?>
<helpset version="2.0">
  <title>Hierarchy Editor Help</title>
  <maps>
    <homeID>tasks.ontology.removing</homeID>
    <mapref location="Map.jhm"/>
  </maps>
</helpset>
